/*
 * Waits 24 hours on the main thread after each start. Then, if the running-app flag is off, it
 * posts one notification that reopens MainActivity. The service stops itself afterwards, whether
 * or not it notified.
 */
package com.obderix.chinesetranslate.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.obderix.chinesetranslate.R;
import com.obderix.chinesetranslate.activity.MainActivity;
import com.obderix.chinesetranslate.common.SharedPreferencesControl;

/**
 * Restarted at every exit of MainActivity: 24 hours later it invites the user back with one
 * notification, unless the app is running again.
 */
public class Reminder24hService extends Service {

    private static final int NOTIFICATION_ID = 604;
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms.
     */
    private static final long DELAY_REMINDER = 24 * 60 * 60 * 1000L;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so removeCallbacks can find and drop the pending post.
     */
    private final Runnable reminderRunnable = this::remind;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A new start counts the 24 hours again from now.
        handler.removeCallbacks(reminderRunnable);
        handler.postDelayed(reminderRunnable, DELAY_REMINDER);
        // If the process is killed, START_STICKY lets the system recreate the service and call
        // onStartCommand again, which starts a new 24-hour wait.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(reminderRunnable);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void remind() {
        // The flag is checked only when the wait ends, not while it runs.
        if (!SharedPreferencesControl.getIsRunningApp(getApplicationContext())) {
            // This helper also creates the shared channel on O and later; the channel must exist
            // before notifying with its id.
            NotificationManager manager = ReminderService.getNotificationManager(this);
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_UPDATE_CURRENT refreshes an existing PendingIntent with the same request code
            // instead of making a second one.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, ReminderService.CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.reminder_24h_message))
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);
            manager.notify(NOTIFICATION_ID, builder.build());
        }
        stopSelf();
    }
}
