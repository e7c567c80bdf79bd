package com.obderix.chinesetranslate.service;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.obderix.chinesetranslate.R;
import com.obderix.chinesetranslate.activity.MainActivity;
import com.obderix.chinesetranslate.common.Contants;
import com.obderix.chinesetranslate.common.SharedPreferencesControl;
import com.obderix.chinesetranslate.common.UtilRandom;
import com.obderix.chinesetranslate.entities.RealmFavoriteModel;
import com.obderix.chinesetranslate.entities.RealmHistoryModel;
import com.obderix.chinesetranslate.entities.TranslateModel;
import com.obderix.chinesetranslate.realm.RealmWordHelper;
import com.obderix.chinesetranslate.receiver.AlarmReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Shows saved words as notifications, getNumberReminder times a day, spread evenly between the
 * start and end time of the settings: slot k falls at start + k * (end - start) / count,
 * k = 1..count. Each slot is an alarm that starts this service again with its time; favourites
 * are used, history only when there are none.
 */
public class ReminderService extends Service {

    public static final String CHANNEL_ID = "reminder";
    /**
     * Carries the slot's time in ms; 0 or absent means the start did not come from a slot alarm.
     */
    private static final String EXTRA_SLOT = "EXTRA_SLOT";
    private static final int NOTIFICATION_ID = 603;
    /**
     * Index of the last word shown, so two reminders in a row differ when possible.
     */
    private int lastIndex = -1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Checked first, so switching reminders off ends the chain at the next alarm.
        if (!SharedPreferencesControl.getStateReminder(getApplicationContext())) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // A sticky restart has a null intent: nothing is shown, only the next alarm is set.
        long slot = intent == null ? 0 : intent.getLongExtra(EXTRA_SLOT, 0);
        if (slot > 0) {
            showReminder();
        }
        // Counting from the slot just shown keeps an early alarm from showing it twice.
        scheduleNext(Math.max(System.currentTimeMillis(), slot));
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Sets the alarm of the first slot after the given time; past the last slot of that day,
     * the next day's first. A new alarm replaces the one pending.
     */
    private void scheduleNext(long from) {
        // Time arrays hold the hour at index 0 and the minute at index 1.
        int[] startTime = SharedPreferencesControl.getStartTimeToArray(this);
        long start = timeOfDay(from, startTime, 0);
        long end = timeOfDay(from, SharedPreferencesControl.getEndTimeToArray(this), 0);
        int count = SharedPreferencesControl.getNumberReminder(this);
        // Example: 08:00 to 20:00 with count 4 gives 3 h, slots 11:00, 14:00, 17:00 and 20:00.
        // Count 0, or an end not after the start, gives 0.
        long interval = count > 0 ? (end - start) / count : 0;
        // Nothing is scheduled and the chain stops until the service is started again.
        if (interval <= 0) {
            stopSelf();
            return;
        }
        // From 12:30, (4.5 h / 3 h) + 1 = 2 gives 14:00; from exactly 14:00 it gives 17:00, so a
        // slot equal to from is skipped. Before the start, the first slot is start + interval.
        long next = from < start ? start + interval : start + ((from - start) / interval + 1) * interval;
        // A slot exactly at the end is kept; only later ones roll over to the next day.
        if (next > end) {
            // Tomorrow's first slot, with today's interval.
            next = timeOfDay(from, startTime, 1) + interval;
        }
        Intent intent = new Intent(this, ReminderService.class).putExtra(EXTRA_SLOT, next);
        // Same request code and an intent that differs only in extras, so the pending alarm is
        // replaced, not added.
        PendingIntent pendingIntent = PendingIntent.getService(this, NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // set is inexact from KitKat on; counting from the slot in onStartCommand absorbs an early
        // or late firing.
        alarmManager.set(AlarmManager.RTC_WAKEUP, next, pendingIntent);
    }

    /**
     * The given hour and minute on now's day plus addDays, in the default time zone, seconds and
     * ms zeroed.
     */
    private static long timeOfDay(long now, int[] time, int addDays) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        calendar.add(Calendar.DAY_OF_YEAR, addDays);
        calendar.set(Calendar.HOUR_OF_DAY, time[0]);
        calendar.set(Calendar.MINUTE, time[1]);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Favourites only; history is read only when there are no favourites.
     */
    private List<TranslateModel> getSavedWords() {
        RealmWordHelper realmWordHelper = new RealmWordHelper(getApplicationContext());
        List<TranslateModel> words = new ArrayList<>();
        for (RealmFavoriteModel favorite : realmWordHelper.getFavorite()) {
            words.add(new TranslateModel(favorite));
        }
        if (words.isEmpty()) {
            for (RealmHistoryModel history : realmWordHelper.getHistory()) {
                words.add(new TranslateModel(history));
            }
        }
        return words;
    }

    private void showReminder() {
        List<TranslateModel> words = getSavedWords();
        // No saved words means no notification, but the next alarm is still set.
        if (words.isEmpty()) {
            return;
        }
        // Passing the last index lets the pick avoid repeating it; the bounds are the list's first
        // and last index.
        lastIndex = UtilRandom.getRandomIndex(lastIndex, 0, words.size() - 1);
        TranslateModel word = words.get(lastIndex);
        Intent intent = new Intent(this, MainActivity.class);
        // The cast requires TranslateModel to be Parcelable, or this throws.
        intent.putExtra(Contants.NameExtra.WORDOBJECT, (Parcelable) word);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Same id and request code, so a new reminder replaces both the earlier notification and
        // its pending intent's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(word.getTextTranslate())
                .setContentText(getMean(word))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        getNotificationManager(this).notify(NOTIFICATION_ID, builder.build());
        // Sound and vibration are played here because the channel is silent.
        AlarmReceiver.playAlarmSound(this, SharedPreferencesControl.getStatePronounced(this),
                SharedPreferencesControl.getStateVibration(this));
    }

    /**
     * The first translation the word has, Google's first.
     */
    private static String getMean(TranslateModel word) {
        // Fixed order: Google, Yandex, Glosbe, Naver, offline, then the user's own; an empty
        // string when all are empty.
        String[] means = {word.getResultGoogleTranslate(), word.getResultYandexTranslate(),
                word.getResultGlosbeTranslate(), word.getResultNaverTranslate(),
                word.getResultOfflineTranslate(), word.getResultYourTranslate()};
        for (String mean : means) {
            if (!TextUtils.isEmpty(mean)) {
                return mean;
            }
        }
        return "";
    }

    /**
     * Creates the reminder channel on O and later. It is silent: sound and vibration follow the
     * settings through AlarmReceiver.playAlarmSound.
     */
    static NotificationManager getNotificationManager(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.reminder_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            // A channel's sound and vibration are fixed once created; later calls with the same id
            // do not change them.
            channel.setSound(null, null);
            channel.enableVibration(false);
            manager.createNotificationChannel(channel);
        }
        return manager;
    }
}
