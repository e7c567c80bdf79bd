/*
 * Schedules the favorite-word alarm again through Util.setAlarmLearnWordFav on every broadcast it
 * receives, whatever the intent's action.
 */
package com.obderix.chinesetranslate.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obderix.chinesetranslate.common.Util;

public class OnBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Util.setAlarmLearnWordFav(context);
    }
}
