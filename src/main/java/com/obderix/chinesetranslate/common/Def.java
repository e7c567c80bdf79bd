package com.obderix.chinesetranslate.common;

/**
 * Thiết lập các giá trị chung của app
 *
 */

public class Def {

    // Hiệu ứng hình ảnh
    public final static long DUR = 300;
    /**
     * Durations are in milliseconds when passed to Android animation APIs; the medium value is
     * twice the base one.
     */
    public final static long DUR_MEDIUM = 600;

    // Giới hạn tìm kiếm
    public final static int LIMIT_SEARCH = 15;

    // Giới hạn số quảng cáo để show rating của app
    public final static int NUM_ADS_APP_TO_RATING = 2;
    // Id message cho Handler
    public static final int MESS_ID_LOAD_TRAN_WORD = 1;

    // Số lần dịch tối đa/1 ngày
    public final static int NUM_MAX_TRANSLATE_GOOGLE_A_DAY = 15;
    /**
     * Per-day caps on each translation service; the running count is stored under the matching
     * KEY_MAX_TRANSLATE key and reset against KEY_TODAY.
     */
    public final static int NUM_MAX_TRANSLATE_NAVER_A_DAY = 15;

    // Mode view
    public final static int MODE_INPUT = 1;
    /**
     * The two values must stay distinct, since a view is switched by comparing against them.
     */
    public final static int MODE_OUTPUT = 2;

    // Extra Intent
    public static final String EXTRA_TO_TRANSLATE = "EXTRA_TO_TRANSLATE";
    public static final String EXTRA_FROM_TRANSLATE = "EXTRA_FROM_TRANSLATE";
    public final static String EXTRA_WORD_TRANSLATE = "EXTRA_WORD_TRANSLATE";
    public final static String EXTRA_PHRASE_ENTRY_POS = "EXTRA_PHRASE_ENTRY_POS";
    public final static String WORDOBJECT = "WORDOBJECT";
    /**
     * File extension appended to audio file names; keep the leading dot.
     */
    public final static String TYPE_MP3 = ".mp3";

    // SharedPrefers
    public final static String KEY_WORD_FROM = "KEY_WORD_FROM";
    public final static String KEY_WORD_TO = "KEY_WORD_TO";
    public final static String KEY_TODAY = "KEY_TODAY";
    public final static String KEY_MAX_TRANSLATE_GOOGLE_A_DAY = "KEY_MAX_TRANSLATE_GOOGLE_A_DAY";
    public final static String KEY_MAX_TRANSLATE_NAVER_A_DAY = "KEY_MAX_TRANSLATE_NAVER_A_DAY";

    /**
     * Request and result codes must differ from any other code used by the same activity, or the
     * result will be routed to the wrong branch.
     */
    public static final int REQUEST_BOOKMARK = 16;
    public static final int RESULT_BOOKMARK = 17;

    // Random ADS
    public static final int NUM_RANDOM_ADS = 3;
}
