/*
 * Exercises the settings screen opened from the main menu: the first state of its switches and
 * times, how each control saves its value and starts or stops the copy and reminder services, and
 * the limits on the reminder count and times. The screens are driven through Robolectric
 * controllers. Values are read back by building the activity again, since they are kept in
 * preferences. nextService reads the shadow application's queues of started or stopped services.
 */
package com.obderix.chinesetranslate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import com.obderix.chinesetranslate.activity.MainActivity;
import com.obderix.chinesetranslate.activity.SettingActivity;
import com.obderix.chinesetranslate.common.SharedPreferencesControl;
import com.obderix.chinesetranslate.service.CopySearch;
import com.obderix.chinesetranslate.service.ReminderService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void enableClicks() {
        TestSupport.enableClicks();
    }
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<SettingActivity> controller;

    /** Opens the settings from the main screen's menu. */
    private void openSettings() {
        StubServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.itemSetting);
        // The menu item's intent builds the settings controller; clearing the queue afterwards
        // means only starts caused by the settings themselves are seen.
        controller = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        shadowOf(app).clearStartedServices();
    }

    private View view(int id) {
        return controller.get().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private boolean checked(int id) {
        return ((Checkable) view(id)).isChecked();
    }

    private void click(int... ids) {
        for (int id : ids) {
            view(id).performClick();
        }
    }

    private void pickTime(int rowId, int hour, int minute) {
        click(rowId);
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pressing the positive button after updateTime applies the choice as a user would; idling
        // lets the resulting saves and toasts happen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next of this app's services started (or stopped); billing's bind intent is passed over. */
    private String nextService(boolean started) {
        Intent intent;
        do {
            intent = started ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStoppedService();
        } while (intent != null && intent.getComponent() == null);
        // Returns null once the queue is empty.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void settingsAreSavedShownAgainAndDriveTheServices() {
        openSettings();
        // Pronunciation, vibration, copying and reminders all start switched on, with times from
        // 07:30 to 22:00.
        assertTrue(checked(R.id.switchSettingCopy) && checked(R.id.sw_remider)
                && checked(R.id.sw_pronounced) && checked(R.id.sw_vibration));
        assertEquals("07:30-22:00", text(R.id.tv_start_time) + "-" + text(R.id.tv_end_time));

        click(R.id.switchSettingCopy);
        // Turning copying off stops CopySearch.
        assertEquals(CopySearch.class.getName(), nextService(false));
        click(R.id.sw_remider);
        assertFalse(SharedPreferencesControl.getStateReminder(app));
        // With reminders off, the controls that depend on them are disabled.
        assertFalse(view(R.id.sw_pronounced).isEnabled() || view(R.id.layout_end_time).isEnabled());
        click(R.id.sw_remider);
        // Switching reminders back on starts ReminderService straight away.
        assertEquals(ReminderService.class.getName(), nextService(true));
        // Turns pronunciation and vibration off, selects radioLarge and raises the count by one.
        click(R.id.sw_pronounced, R.id.sw_vibration, R.id.radioLarge, R.id.layout_plus);
        pickTime(R.id.layout_start_time, 8, 5);
        pickTime(R.id.layout_end_time, 21, 15);
        click(R.id.layout_setting_tts);
        assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(controller.get()).getNextStartedActivity().getAction());

        // Leaving with changed reminder values restarts the reminders with them.
        controller.pause().stop().destroy();
        assertEquals(ReminderService.class.getName(), nextService(true));

        // Reopened straight away: the main screen would switch copying on again.
        controller = Robolectric.buildActivity(SettingActivity.class).setup();
        assertFalse(checked(R.id.switchSettingCopy) || checked(R.id.sw_pronounced) || checked(R.id.sw_vibration));
        assertTrue(checked(R.id.radioLarge));
        // One plus click shows 16, so the count started at 15.
        assertEquals("16 08:05-21:15", text(R.id.tv_number_reminder) + " " + text(R.id.tv_start_time)
                + "-" + text(R.id.tv_end_time));
    }

    @Test
    public void reminderCountStaysWithin5And60AndTimesKeepTheirOrder() {
        SharedPreferencesControl.setNumberReminder(app, 60);
        openSettings();
        click(R.id.layout_plus);
        // At the upper limit of 60, plus leaves the count at 60.
        assertEquals("60", text(R.id.tv_number_reminder));
        SharedPreferencesControl.setNumberReminder(app, 6);
        openSettings();
        click(R.id.layout_minus, R.id.layout_minus);
        // From 6, two minus clicks stop at 5, and 5 is saved.
        assertEquals("5", text(R.id.tv_number_reminder));
        assertEquals(5, SharedPreferencesControl.getNumberReminder(app));

        pickTime(R.id.layout_end_time, 7, 30);
        // An end time of 07:30, equal to the start, is refused with a toast, and the label stays
        // 22:00.
        assertEquals(app.getString(R.string.error_input_end_time), ShadowToast.getTextOfLatestToast());
        assertEquals("22:00", text(R.id.tv_end_time));
        pickTime(R.id.layout_start_time, 22, 0);
        // A start of 22:00, equal to the end, is refused, and the saved start stays 07:30.
        assertEquals(app.getString(R.string.error_input_start_time), ShadowToast.getTextOfLatestToast());
        assertEquals("07:30", SharedPreferencesControl.getStartTime(app));

        // With reminders off, leaving the screen starts none whatever changed.
        click(R.id.sw_remider, R.id.layout_plus);
        // The queue is cleared after the clicks, so only services started by leaving the screen
        // are counted.
        shadowOf(app).clearStartedServices();
        controller.pause().stop().destroy();
        assertNull(nextService(true));
    }
}
