/*
 * Runs a settings screen that loads stored preferences into switches, a radio group, two time
 * labels and a reminder counter, and writes each user change straight back through
 * SharedPreferencesControl. The copy switch starts or stops the CopySearch service at once. The
 * reminder switch starts or stops ReminderService and enables or disables the controls that depend
 * on it. Reminder values are captured when the screen opens and compared again in onDestroy, so
 * ReminderService is restarted only when reminders end up on and something differs.
 */
package com.obderix.chinesetranslate.activity;

import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.obderix.chinesetranslate.R;
import com.obderix.chinesetranslate.base.BaseActivity;
import com.obderix.chinesetranslate.common.SharedPreferencesControl;
import com.obderix.chinesetranslate.common.Util;
import com.obderix.chinesetranslate.common.UtilRandom;
import com.obderix.chinesetranslate.service.CopySearch;
import com.obderix.chinesetranslate.service.ReminderService;
import com.google.android.gms.ads.AdView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private Switch switchCopy;
    private RadioGroup radioGroup;
    private Switch switchReminder;
    private Switch switchPronounced;
    private Switch switchVibration;
    private LinearLayout layoutStartTime;
    private LinearLayout layoutEndTime;
    private TextView tvStartTime;
    private TextView tvEndTime;
    private TextView tvNumberReminder;
    private LinearLayout btnPlus;
    private LinearLayout btnMinus;
    /**
     * Tags passed to showTimePickerDialog so its callback knows which label and preference to
     * update and which order check to apply.
     */
    private int TypeStartTime = 1;
    private int TypeEndTime = 2;
    /**
     * Snapshot of the reminder preferences taken by getDataReminder and read back by
     * checkDataReminderChange; being static, a later opening of this screen overwrites it.
     */
    private static String initialStartTimes;
    private static String initialEndTimes;
    private static boolean initialReminder;
    private static int initialNumberReminder;
    private LinearLayout layoutInstallTts;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_setting);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_setting);
    }

    @Override
    protected void initViews() {
        // Order matters: views must be found before listeners attach, and the snapshot must be
        // read before initDataControl can touch preferences; setChecked after listeners attach may
        // run those listeners with the stored value.
        initView();
        getDataReminder();
        initViewCreated();
        initDataControl();
    }

    @Override
    protected void setListeners(@Nullable Bundle savedInstanceState) {

    }

    @Override
    protected void bind() {

    }

    @Override
    protected AdView setAdModView() {
        return findViewById(R.id.aDViewSetting);
    }

    @Override
    public void finish() {
        super.finish();
        // Shows the full-screen ad only when UtilRandom.random(0, 9) returns a value above 4,
        // after the activity has already been told to finish.
        if (UtilRandom.random(0, 9) > 4) {
            showAdModFullScreen();
        }
    }

    @Override
    protected void onDestroy() {
        // When reminder settings changed while reminders are on, any running ReminderService is
        // stopped and a new start is requested.
        if (checkDataReminderChange()) {
            if (Util.IsMyServiceRunning(this, ReminderService.class)) {
                stopService(new Intent(this, ReminderService.class));
            }
            startService(new Intent(this, ReminderService.class));
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The up arrow closes the screen through the same finish path, so the random ad
                // check also applies; the item still reaches the superclass handler.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getDataReminder() {
        initialStartTimes = SharedPreferencesControl.getStartTime(this);
        initialReminder = SharedPreferencesControl.getStateReminder(this);
        initialEndTimes = SharedPreferencesControl.getEndTime(this);
        initialNumberReminder = SharedPreferencesControl.getNumberReminder(this);
    }

    private boolean checkDataReminderChange() {
        String currentStartTimes = SharedPreferencesControl.getStartTime(this);
        String currentEndTimes = SharedPreferencesControl.getEndTime(this);
        int currentNumberReminder = SharedPreferencesControl.getNumberReminder(this);
        boolean currentReminder = SharedPreferencesControl.getStateReminder(this);
        // True only if reminders are on now and either were off at opening or the count, start
        // time or end time differ; e.g. off at open and on now restarts, while on at open and off
        // now returns false because the switch listener has already stopped the service. Times
        // compare case-insensitively as strings.
        return currentReminder && (!initialReminder || currentNumberReminder != initialNumberReminder || !currentStartTimes.equalsIgnoreCase(initialStartTimes) || !currentEndTimes.equalsIgnoreCase(initialEndTimes));
    }

    private void initView() {
        switchCopy = findViewById(R.id.switchSettingCopy);
        radioGroup = findViewById(R.id.radioGroup1);
        switchReminder = findViewById(R.id.sw_remider);
        switchPronounced = findViewById(R.id.sw_pronounced);
        switchVibration = findViewById(R.id.sw_vibration);
        layoutStartTime = findViewById(R.id.layout_start_time);
        layoutEndTime = findViewById(R.id.layout_end_time);
        tvStartTime = findViewById(R.id.tv_start_time);
        tvEndTime = findViewById(R.id.tv_end_time);
        tvNumberReminder = findViewById(R.id.tv_number_reminder);
        btnPlus = findViewById(R.id.layout_plus);
        btnMinus = findViewById(R.id.layout_minus);
        layoutInstallTts = findViewById(R.id.layout_setting_tts);
    }

    private void initViewCreated() {
        // Each copy toggle both switches the CopySearch service and persists the new state.
        switchCopy.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            setServiceCopy(isChecked);
            SharedPreferencesControl.setStateCopy(getApplicationContext(), isChecked);
        });
        // Runs before the radio listener is attached, so checking the stored button does not
        // trigger setOnChangeRadio.
        initDataRadioButton();
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> setOnChangeRadio(checkedId));
        // Reminder toggle updates dependent control enablement, service state and the stored flag
        // in that order.
        switchReminder.setOnCheckedChangeListener((buttonView, isChecked) -> {
            setControlReminder(isChecked);
            setServiceReminder(isChecked);
            SharedPreferencesControl.setStateReminder(getApplicationContext(), isChecked);
        });
        switchPronounced.setOnCheckedChangeListener((buttonView, isChecked) -> SharedPreferencesControl.setStatePronounced(getApplicationContext(), isChecked));
        switchVibration.setOnCheckedChangeListener((buttonView, isChecked) -> SharedPreferencesControl.setStateVibration(getApplicationContext(), isChecked));
        layoutStartTime.setOnClickListener(this);
        layoutEndTime.setOnClickListener(this);
        layoutInstallTts.setOnClickListener(this);
        btnPlus.setOnClickListener(this);
        btnMinus.setOnClickListener(this);
    }

    private void SaveSizeScreenQuickSearch(int sizeScreen) {
        SharedPreferencesControl.setSizeScreenQuickSearch(this, sizeScreen);
    }

    private void initDataRadioButton() {
        // Maps stored size 0, 1 or 2 to the small, medium or large button and saves the same value
        // again; any other stored value leaves no button checked and saves nothing.
        switch (SharedPreferencesControl.getSizeScreenQuickSearch(this)) {
            case 0:
                radioGroup.check(R.id.radioSmall);
                SaveSizeScreenQuickSearch(0);
                break;
            case 1:
                radioGroup.check(R.id.radioMedium);
                SaveSizeScreenQuickSearch(1);
                break;
            case 2:
                radioGroup.check(R.id.radioLarge);
                SaveSizeScreenQuickSearch(2);
                break;
        }
    }

    private void initDataControl() {
        // Re-applies the stored copy state to the service as well as the switch, so opening
        // settings starts or stops CopySearch to match the preference.
        boolean switchStateCopyApp = SharedPreferencesControl.getStateCopy(this);
        setServiceCopy(switchStateCopyApp);
        switchCopy.setChecked(switchStateCopyApp);

        boolean switchStateReminder = SharedPreferencesControl.getStateReminder(this);
        // Dependent controls are enabled or disabled before the switch is set, matching the stored
        // reminder state even when setChecked makes no change.
        setControlReminder(switchStateReminder);
        switchReminder.setChecked(switchStateReminder);
        switchVibration.setChecked(SharedPreferencesControl.getStateVibration(this));

        switchPronounced.setChecked(SharedPreferencesControl.getStatePronounced(this));

        tvStartTime.setText(SharedPreferencesControl.getStartTime(this));
        tvEndTime.setText(SharedPreferencesControl.getEndTime(this));
        tvNumberReminder.setText(String.valueOf(SharedPreferencesControl.getNumberReminder(this)));
    }

    private void setServiceCopy(boolean isChecked) {
        if (isChecked) {
            startService(new Intent(this, CopySearch.class));
        } else {
            stopService(new Intent(this, CopySearch.class));
        }
    }

    private void setServiceReminder(boolean isChecked) {
        // Checks IsMyServiceRunning before each stop and start, so repeated toggles do not issue
        // redundant service calls.
        if (!isChecked) {
            if (Util.IsMyServiceRunning(this, ReminderService.class)) {
                stopService(new Intent(this, ReminderService.class));
            }
        } else {
            if (!Util.IsMyServiceRunning(this, ReminderService.class)) {
                startService(new Intent(this, ReminderService.class));
            }
        }
    }

    private void setOnChangeRadio(int checkedId) {
        // Inverse of initDataRadioButton: small, medium and large buttons save 0, 1 and 2; other
        // ids save nothing.
        switch (checkedId) {
            case R.id.radioSmall:
                SaveSizeScreenQuickSearch(0);
                break;
            case R.id.radioMedium:
                SaveSizeScreenQuickSearch(1);
                break;
            case R.id.radioLarge:
                SaveSizeScreenQuickSearch(2);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_start_time:
                // getStartTimeToArray is read as hour at index 0 and minute at index 1 to seed the
                // picker.
                int[] startTimes = SharedPreferencesControl.getStartTimeToArray(this);
                showTimePickerDialog(TypeStartTime, startTimes[0], startTimes[1]);
                break;
            case R.id.layout_end_time:
                int[] endTimes = SharedPreferencesControl.getEndTimeToArray(this);
                showTimePickerDialog(TypeEndTime, endTimes[0], endTimes[1]);
                break;
            case R.id.layout_minus:
                // The counter reads its current value back from the label, so the label must
                // always hold a plain integer.
                int numberMinus = Integer.parseInt(tvNumberReminder.getText().toString());
                // Lower bound is 5: 7 becomes 6, 6 becomes 5 through the else branch because 5 is
                // not above 5, and 5 stays 5.
                if (numberMinus - 1 > 5) {
                    tvNumberReminder.setText(String.valueOf(numberMinus - 1));
                    SharedPreferencesControl.setNumberReminder(this, numberMinus - 1);
                } else {
                    tvNumberReminder.setText("5");
                    SharedPreferencesControl.setNumberReminder(this, 5);
                }
                break;
            case R.id.layout_plus:
                int numberPlus = Integer.parseInt(tvNumberReminder.getText().toString());
                // Upper bound is 60: 59 becomes 60, and 60 stays 60 through the else branch.
                if (numberPlus + 1 <= 60) {
                    tvNumberReminder.setText(String.valueOf(numberPlus + 1));
                    SharedPreferencesControl.setNumberReminder(this, numberPlus + 1);
                } else {
                    tvNumberReminder.setText("60");
                    SharedPreferencesControl.setNumberReminder(this, 60);
                }
                break;
            case R.id.layout_setting_tts:
                // Newer SDKs open TTS settings by action; older ones target the settings component
                // by explicit class name.
                Intent intent = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) ? new Intent().setAction("com.android.settings.TTS_SETTINGS") :
                        new Intent().addCategory(Intent.CATEGORY_LAUNCHER).setComponent(new ComponentName("com.android.settings",
                                "com.android.settings.TextToSpeechSettings"));
                // NEW_TASK makes the system settings screen open in its own task.
                startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
        }
    }

    private void showTimePickerDialog(final int type, int mHour, int mMinute) {
        // The picker uses 24-hour mode, matching the HH:mm format checkInputTime parses.
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, (TimePicker view, int hourOfDay, int minute) -> {
            // Zero-pads both parts, e.g. hour 9 and minute 5 give "09:05", so the label parses
            // with HH:mm.
            String time = String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute);
            if (type == TypeEndTime) {
                // A new end time must be later than the shown start time, and a new start time
                // earlier than the shown end time; a rejected choice leaves label and preference
                // unchanged and only shows a toast.
                if (checkInputTime(tvStartTime.getText().toString(), time)) {
                    tvEndTime.setText(time);
                    SharedPreferencesControl.setEndTime(getApplicationContext(), hourOfDay, minute);
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_input_end_time), Toast.LENGTH_LONG).show();
                }
            } else {
                if (checkInputTime(time, tvEndTime.getText().toString())) {
                    tvStartTime.setText(time);
                    SharedPreferencesControl.setStartTime(getApplicationContext(), hourOfDay, minute);
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_input_start_time), Toast.LENGTH_LONG).show();
                }
            }
        }, mHour, mMinute, true);
        timePickerDialog.show();
    }

    /**
     * Set trạng thái cho các control theo option nhắc nhở
     */
    private void setControlReminder(boolean isChecked) {
        if (isChecked) {
            switchPronounced.setEnabled(true);
            switchVibration.setEnabled(true);
            layoutStartTime.setEnabled(true);
            layoutEndTime.setEnabled(true);
        } else {
            switchPronounced.setEnabled(false);
            switchVibration.setEnabled(false);
            layoutStartTime.setEnabled(false);
            layoutEndTime.setEnabled(false);
        }
    }

    /**
     * Kiểm tra time bắt đầu và time kế thúc có hợp lệ không
     */
    private boolean checkInputTime(String stringStartTime, String stringEndTime) {
        try {
            // Both strings parse to the same base date, so this compares time of day only; e.g.
            // 08:00 to 22:00 passes, 22:00 to 08:00 fails, equal times fail, and unparseable text
            // returns false.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
            Date startTime = simpleDateFormat.parse(stringStartTime);
            Date endTime = simpleDateFormat.parse(stringEndTime);
            if (endTime.getTime() > startTime.getTime()) {
                return true;
            }
        } catch (ParseException e) {
            return false;
        }
        return false;
    }
}
