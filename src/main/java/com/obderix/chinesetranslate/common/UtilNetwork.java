package com.obderix.chinesetranslate.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class UtilNetwork {

    /**
     * True when the active network is connected; no active network means offline.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service counts as offline rather than failing.
        if (cm == null) {
            return false;
        }
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A network still connecting, not yet connected, also counts as offline.
        return netInfo != null && netInfo.isConnected();
    }
}
