/*
 * Wraps a non-empty title or meaning in an HTML font tag, with size 5, a fixed colour per kind and
 * a leading space, and ends it with a line break. Null or empty text gives "".
 */
package com.obderix.chinesetranslate.common;

import android.text.TextUtils;

public class UtilsParse {
    public static String parseTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            return "<font size=\"5\" color=\"#C2185B\"> " + title
                    + "</font><br>";
        }
        return "";
    }

    public static String parseMean(String mean) {
        if (!TextUtils.isEmpty(mean)) {
            return "<font size=\"5\" color=\"#757575\"> " + mean
                    + "</font><br>";
        }
        return "";
    }
}
