/*
 * Tests the reminder features: daily alarms that restart the reminder service, notifications of
 * saved favourites held to a time window and a count, the sound and vibration settings, a
 * boot-time favourite alarm and a reminder one day after exit. Alarms are read from the shadow
 * alarm manager and delivered by hand. fire finds the pending intent aimed at ReminderService,
 * feeds its saved intent back to the running service and returns the time it was set for. setUp
 * leaves exactly one favourite, so every notification under test shows that word, and it counts
 * created media players as pronunciations.
 */
package com.obderix.chinesetranslate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.obderix.chinesetranslate.activity.MainActivity;
import com.obderix.chinesetranslate.common.SharedPreferencesControl;
import com.obderix.chinesetranslate.entities.TranslateModel;
import com.obderix.chinesetranslate.realm.RealmWordHelper;
import com.obderix.chinesetranslate.receiver.AlarmReceiver;
import com.obderix.chinesetranslate.receiver.OnBootReceiver;
import com.obderix.chinesetranslate.service.AutoStartService;
import com.obderix.chinesetranslate.service.Reminder24hService;
import com.obderix.chinesetranslate.service.ReminderService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Incremented by the create listener in setUp; each media player created counts as one
     * pronunciation.
     */
    private int soundsPlayed;

    @Before
    public void setUp() {
        TestSupport.startClean();
        RealmWordHelper words = new RealmWordHelper(app);
        words.deleteAllFavorite();
        words.deleteAllHistory();
        // The only favourite: the word, its Google translation, five empty fields and the pair
        // en_vi.
        words.saveWordFavorite(new TranslateModel("good day", "[vi] day good", "", "", "", "", "", "en_vi"));
        // Every data source reports a 1000 ms duration and no preparation delay, so the shadow
        // players can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> soundsPlayed++);
    }

    /** The pending alarm that targets the given component. */
    private ScheduledAlarm alarmFor(Class<?> target) {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Returns the first alarm whose pending intent names target's class; finding none fails
        // the test, because nothing was scheduled for that component.
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (target.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return alarm;
            }
        }
        throw new AssertionError("no alarm for " + target.getSimpleName());
    }

    /** Delivers the reminders' alarm to the service, as Android does at its time; returns that time. */
    private long fire(ServiceController<ReminderService> service) {
        ScheduledAlarm alarm = alarmFor(ReminderService.class);
        // Start id 2 follows the id 1 of the service's first start.
        service.withIntent(shadowOf(alarm.operation).getSavedIntent()).startCommand(0, 2);
        // The time comes from the alarm that was pending before delivery; the service may then
        // schedule the next one, which a later call reads.
        return alarm.triggerAtTime;
    }

    private static int minuteOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Local wall-clock minute of the day, so 07:30 gives 7 × 60 + 30 = 450.
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }

    /** The text of the main screen the notification's tap opens. */
    private static String open(Notification notification) {
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        // The last saved intent is the one that opens the topmost screen; any earlier ones sit
        // beneath it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intents[intents.length - 1]).setup().get();
        return ((TextView) main.findViewById(R.id.edit_input_search)).getText().toString();
    }

    @Test
    public void dailyRemindersOfSavedWordsOpenTheMainScreen() {
        // 60 a day is the count the main screen later offers to lower.
        SharedPreferencesControl.setNumberReminder(app, 60);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(app).clearStartedServices();
        // Finishing the main screen starts Reminder24hService and then ReminderService, in that
        // order.
        main.finish();
        assertEquals(Reminder24hService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ReminderService.class.getName(), start.getComponent().getClassName());
        ScheduledAlarm daily = alarmFor(AutoStartService.class);
        assertEquals(DAY, daily.interval);
        // The daily repeating alarm targets AutoStartService at 07:30; receiving it starts the
        // same reminder service component again.
        assertEquals(7 * 60 + 30, minuteOfDay(daily.triggerAtTime));
        new AutoStartService().onReceive(app, shadowOf(daily.operation).getSavedIntent());
        assertEquals(start.getComponent(), shadowOf(app).getNextStartedService().getComponent());

        // One delivery posts a notification titled with the favourite and showing its translation.
        fire(Robolectric.buildService(ReminderService.class, start).create().startCommand(0, 1));
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("good day", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("[vi] day good", notification.extras.getString(Notification.EXTRA_TEXT));

        // Opened from the reminder, the main screen shows the word and offers fewer reminders once.
        assertEquals("good day", open(notification));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting the offer lowers the count from 60 to 15.
        assertEquals(15, SharedPreferencesControl.getNumberReminder(app));
        SharedPreferencesControl.setNumberReminder(app, 60);
        open(notification);
        // With the count back at 60, opening again shows no new dialog, so the offer comes only
        // once.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void remindersKeepToTheTimesCountAndSettings() {
        SharedPreferencesControl.setStartTime(app, 7, 0);
        SharedPreferencesControl.setEndTime(app, 9, 0);
        SharedPreferencesControl.setNumberReminder(app, 4);
        SharedPreferencesControl.setStatePronounced(app, false);
        // Reminders run from 07:00 to 09:00 at four a day, with pronunciation off.
        ServiceController<ReminderService> service = Robolectric.buildService(ReminderService.class).create().startCommand(0, 1);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

        // A day holds the four slots 07:30, 08:00, 08:30 and 09:00, then the next day's again.
        long first = fire(service);
        // The minutes are gathered into a set because the test does not assert the order in which
        // the slots are delivered.
        TreeSet<Integer> slots = new TreeSet<>(Arrays.asList(minuteOfDay(first)));
        for (int i = 1; i < 4; i++) {
            slots.add(minuteOfDay(fire(service)));
        }
        assertEquals(new TreeSet<>(Arrays.asList(450, 480, 510, 540)), slots);
        // The delta is one hour in milliseconds, 3,600,000.
        assertEquals(first + DAY, alarmFor(ReminderService.class).triggerAtTime, 60 * 60 * 1000L); // clock changes
        // Only one notification is left after four deliveries.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertTrue(shadowOf(vibrator).isVibrating());
        // With pronunciation off, the phone vibrates and no player is created.
        assertEquals(0, soundsPlayed);

        // Two seconds pass so the earlier vibration can end before the next check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        SharedPreferencesControl.setStatePronounced(app, true);
        SharedPreferencesControl.setStateVibration(app, false);
        fire(service);
        assertFalse(shadowOf(vibrator).isVibrating());
        // With the flags swapped, one player is created and there is no vibration.
        assertEquals(1, soundsPlayed);

        // Clearing the earlier notification lets the empty check below show that the switched-off
        // delivery posted nothing.
        notifications.cancelAll();
        SharedPreferencesControl.setStateReminder(app, false);
        fire(service);
        // With reminders off, a delivery stops the service.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void bootSetsTheFavouriteAlarmAndAnExitRemindsADayLater() throws Exception {
        new OnBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Boot schedules an alarm for AlarmReceiver; sending it posts notification 602, and
        // opening that shows the favourite.
        alarmFor(AlarmReceiver.class).operation.send();
        TestSupport.waitFor(() -> shadowOf(notifications).getNotification(602) != null);
        assertEquals("good day", open(shadowOf(notifications).getNotification(602)));

        ServiceController<Reminder24hService> later = Robolectric.buildService(Reminder24hService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DAY - 1000));
        // One second before a full day has passed, notification 604 is not yet posted.
        assertNull(shadowOf(notifications).getNotification(604));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // At exactly one day it shows the 24-hour message, and then the service stops itself.
        assertEquals(app.getString(R.string.reminder_24h_message),
                shadowOf(notifications).getNotification(604).extras.getString(Notification.EXTRA_TEXT));
        assertTrue(shadowOf(later.get()).isStoppedBySelf());
    }
}
