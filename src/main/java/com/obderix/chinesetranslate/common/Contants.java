package com.obderix.chinesetranslate.common;

/**
 * Shared constants: error codes passed as text through showError, and intent extra names.
 */
public class Contants {

    /**
     * Distinct values, none of them 0, so an unparsed code never matches one.
     */
    public static class ErrorCode {
        public static final int NULL = 100;
        public static final int API = 101;
        public static final int NETWORK = 102;
        public static final int GOOGLEAPI = 103;
    }

    public static class NameExtra {
        /**
         * Intent extra key for a word passed as a Parcelable; ReminderService puts it there for
         * MainActivity.
         */
        public static final String WORDOBJECT = "WORDOBJECT";
    }
}
