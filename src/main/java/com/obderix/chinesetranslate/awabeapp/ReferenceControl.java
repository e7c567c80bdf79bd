package com.obderix.chinesetranslate.awabeapp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences of the other-apps, rating and reminder-interval features.
 */
public class ReferenceControl {
    private static final String REFERENCE = "com.obderix.awabeapp.REFERENCE";
    private static final String INTERVAL_HAFT_HOUR_REMINDER = "com.obderix.awabeapp.INTERVAL_HAFT_HOUR_REMINDER";
    private static final String NUM_ADS_APP = "com.obderix.awabeapp.NUM_ADS_APP";
    private static final String IS_RATED_APP = "com.obderix.awabeapp.IS_RATED_APP";
    // 4 half hours: the favourite-word alarm repeats every 2 hours.
    private static final int DEFAULT_INTERVAL_HAFT_HOUR = 4;

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(REFERENCE, Context.MODE_PRIVATE);
    }

    public static int getIntervalHaftHourReminder(Context context) {
        return getPreferences(context).getInt(INTERVAL_HAFT_HOUR_REMINDER, DEFAULT_INTERVAL_HAFT_HOUR);
    }

    /**
     * How many promo screens have been shown; past 2 the rating screen comes first.
     */
    public static int getNumAdsApp(Context context) {
        return getPreferences(context).getInt(NUM_ADS_APP, 0);
    }

    public static void setNumAdsApp(Context context, int numAdsApp) {
        getPreferences(context).edit().putInt(NUM_ADS_APP, numAdsApp).commit();
    }

    public static boolean isRatedApp(Context context) {
        return getPreferences(context).getBoolean(IS_RATED_APP, false);
    }

    public static void setRatedApp(Context context, boolean isRated) {
        getPreferences(context).edit().putBoolean(IS_RATED_APP, isRated).commit();
    }

    /**
     * A counter under any key (a package name for the promo screens); 0 when never stored.
     */
    public static int getIntValue(Context context, String key) {
        return getPreferences(context).getInt(key, 0);
    }

    public static void putIntValue(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).commit();
    }
}
