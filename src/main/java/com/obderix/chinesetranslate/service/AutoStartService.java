package com.obderix.chinesetranslate.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obderix.chinesetranslate.common.SharedPreferencesControl;

/**
 * Receives the daily alarm set by MainActivity.setNotificationScheduler and starts the day's
 * reminders when they are switched on.
 */
public class AutoStartService extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The switch is read when the alarm fires, so turning reminders off needs no alarm
        // cancelled.
        if (SharedPreferencesControl.getStateReminder(context)) {
            context.startService(new Intent(context, ReminderService.class));
        }
    }
}
