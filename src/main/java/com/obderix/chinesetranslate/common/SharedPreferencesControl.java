/*
 * Persists app settings and usage counters as static get/set pairs over two private
 * SharedPreferences files, one named by MY_SERVICE and one by TRANSLATOR. Each setter opens its
 * file, puts one value (two for the start and end times) and calls commit, so the write has
 * finished when the call returns. Each getter reads the same key with a fixed default that applies
 * until the first set. The class holds no state; every call works through the Context passed in,
 * and both halves of a pair must name the same file for the getter to see what the setter wrote.
 */
package com.obderix.chinesetranslate.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Xử lý các dữ liệu lưu trữ trên sharedPreferences
 *
 */

public class SharedPreferencesControl {

    /**
     * The public key strings are shared with other code; the private ones are reachable only
     * through the methods below.
     */
    public static final String ISRUNNING_APP = "com.obderix.english.ISRUNNING_APP";
    public static final String TYPE_REMINDER = "com.obderix.english.TYPE_REMINDER";
    public static final String REMINDER_TYPE = "com.obderix.english.REMINDER_TYPE";
    public static final String TIME_CHANGE_REMINDER = "TIME_CHANGE_REMINDER";
    /**
     * Used as a preferences file name, not as a key: most settings live in this file.
     */
    private static final String MY_SERVICE = "com.obderix.english.COPY_SERVICE";
    public static final String TYPE_VIBRATION = "com.obderix.english.TYPE_VIBRATION";
    public static final String TYPE_COPY = "com.obderix.english.TYPE_COPY";
    public static final String TYPE_PRONOUNCED = "com.obderix.english.TYPE_PRONOUNCED";
    private static final String QUICKSEARCHNUMBER = "com.obderix.english.QUICKSEARCHNUMBER";
    private static final String WORD_SERVICE = "com.obderix.english.WORD_SERVICE";
    private static final String CAMERANUMBER = "com.obderix.english.CAMERANUMBER";
    private static final String VOICENUMBER = "com.obderix.english.VOICENUMBER";
    // Lần đầu vào app
    private static final String IS_FIRST_TIME_LAUNCH = "com.obderix.english.IsFirstTimeLaunch";
    public static final String START_HOUR = "com.obderix.english.START_HOUR";
    public static final String START_MINUTE = "com.obderix.english.START_MINUTE";
    public static final String END_HOUR = "com.obderix.english.END_HOUR";
    public static final String END_MINUTE = "com.obderix.english.END_MINUTE";
    public static final String NUMBER_REMINDER = "com.obderix.english.NUMBER_REMINDER";
    public static final String NAME_SIZE_SCREEN = "com.obderix.english.SIZE_SCREEN_QUICK_SEARCH";
    public static final String TYPE_REMINDER_WORD_ANYWHERE = "com.obderix.english.TYPE_REMINDER_WORD_ANYWHERE";
    private static final String OPEN_WINDOW = "com.obderix.english.OPEN_WINDOW";
    private static final String IS_OPEN_CAMERA = "com.obderix.english.ISOPENCAMERA";
    public static final String IS_SHOW_CONFIRM_REMINDER = "com.obderix.english.IS_SHOW_CONFIRM_REMINDER";
    private static final String IS_SPEAKER_ERROR_ON_DEVICE = "com.obderix.english.IS_SPEAKER_ERROR_ON_DEVICE";
    /**
     * Also a file name; the speaker-error, key-index, speak-voice and language settings are stored
     * in this second file.
     */
    public static final String TRANSLATOR = "com.obderix.english.TRANSLATOR";
    private static final String INDEX_KEY_TRANSLATE = "com.obderix.english.INDEX_KEY_TRANSLATE";
    private static final String IS_SPEAK_VOICE_TRANSLATE = "com.obderix.english.IS_SPEAK_VOICE_TRANSLATE";
    private static final String IS_LANGUAGE_EN_USING = "com.obderix.english.IS_LANGUAGE_EN_USING";

    /**
     * Stores the word id as a string; getWordService returns the empty string when none has been
     * set.
     */
    public static void setWordService(Context context, String idWord) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences(MY_SERVICE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString(WORD_SERVICE, idWord);
        editor.commit();
    }
    public static String getWordService(Context context) {
        SharedPreferences sp = context.getSharedPreferences(MY_SERVICE,
                Context.MODE_PRIVATE);
        return sp.getString(WORD_SERVICE, "");
    }

    /**
     * Flag read back by isOpenSearchWindows, false until first set.
     */
    public static void setOpenSearchWindows(Context context, boolean isOpen) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences(MY_SERVICE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putBoolean(OPEN_WINDOW, isOpen);
        editor.commit();
    }
    public static boolean isOpenSearchWindows(Context context) {
        SharedPreferences sp = context.getSharedPreferences(MY_SERVICE,
                Context.MODE_PRIVATE);
        return sp.getBoolean(OPEN_WINDOW, false);
    }

    /*
    * TYPE_COPY
    * */
    public static void setStateCopy(Context context, boolean stateCopy) {
        // Copy is enabled by default: getStateCopy returns true until this writes false.
        SharedPreferences sp = context.getSharedPreferences(MY_SERVICE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(TYPE_COPY, stateCopy);
        editor.commit();
    }
    public static boolean getStateCopy(Context context) {
        SharedPreferences sp = context.getSharedPreferences(MY_SERVICE,
                Context.MODE_PRIVATE);
        return sp.getBoolean(TYPE_COPY, true);
    }
    /*
    *
    * SIZE_SCREEN quyck search
    * */
    public static void setSizeScreenQuickSearch(Context context, int state) {
        // Stores the quick-search screen size as an int; the getter returns 1 when it was never
        // set.
        SharedPreferences sp = context.getSharedPreferences(MY_SERVICE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(NAME_SIZE_SCREEN, state);
        editor.commit();
    }
    public static int getSizeScreenQuickSearch(Context context) {
        SharedPreferences sp = context.getSharedPreferences(MY_SERVICE,
                Context.MODE_PRIVATE);
        return sp.getInt(SharedPreferencesControl.NAME_SIZE_SCREEN, 1);
    }
    /*
    * TYPE_REMINDER
    * */
    public static void setStateReminder(Context context, boolean stateReminder) {
        // Reminders default to on, so getStateReminder is true on a fresh install.
        SharedPreferences sp = context.getSharedPreferences(MY_SERVICE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(TYPE_REMINDER, stateReminder);
        editor.commit();
    }
    public static boolean getStateReminder(Context context) {
        SharedPreferences sp = context.getSharedPreferences(MY_SERVICE,
                Context.MODE_PRIVATE);
        return sp.getBoolean(TYPE_REMINDER, true);
    }
    /*
    * TYPE_PRONOUNCED
    * */
    public static void setStatePronounced(Context context, boolean state) {
        // Pronunciation defaults to on when never set.
        SharedPreferences sp = context.getSharedPreferences(MY_SERVICE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(TYPE_PRONOUNCED, state);
        editor.commit();
    }
    public static boolean getStatePronounced(Context context) {
        SharedPreferences sp = context.getSharedPreferences(MY_SERVICE,
                Context.MODE_PRIVATE);
        return sp.getBoolean(TYPE_PRONOUNCED, true);
    }
    /*
         * VIBRATION
         * */
    public static void setStateVibration(Context context, boolean state) {
        // Vibration likewise defaults to on.
        SharedPreferences sp = context.getSharedPreferences(MY_SERVICE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(TYPE_VIBRATION, state);
        editor.commit();
    }
    public static boolean getStateVibration(Context context) {
        SharedPreferences sp = context.getSharedPreferences(MY_SERVICE,
                Context.MODE_PRIVATE);
        return sp.getBoolean(TYPE_VIBRATION, true);
    }
    /*
         * START_HOUR
         * */
    public static void setStartTime(Context context, int hour, int minute) {
        // Hour and minute go into one editor and one commit, so both are written together.
        SharedPreferences sp = context.getSharedPreferences(MY_SERVICE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(START_HOUR, hour);
        editor.putInt(START_MINUTE, minute);
        editor.commit();
    }
    /**
     * Formats with two-digit padding: hour 7 and minute 5 give "07:05". With nothing stored it
     * returns "07:30".
     */
    public static String getStartTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(MY_SERVICE,
                Context.MODE_PRIVATE);
        int hour = sp.getInt(START_HOUR, 7);
        int minute = sp.getInt(START_MINUTE, 30);
        return String.format("%02d", hour) + ":" + String.format("%02d", minute);
    }
    /**
     * Same stored values as getStartTime but as {hour, minute}, defaulting to {7, 30}; the two
     * defaults must be changed together.
     */
    public static int[] getStartTimeToArray(Context context) {
        SharedPreferences sp = context.getSharedPreferences(MY_SERVICE,
                Context.MODE_PRIVATE);
        int hour = sp.getInt(START_HOUR, 7);
        int minute = sp.getInt(START_MINUTE, 30);
        int[] time = new int[2];
        time[0] = hour;
        time[1] = minute;
        return time;
    }
    /*
         * END_HOUR
         * */
    public static void setEndTime(Context context, int hour, int minute) {
        // Written in one commit like the start time.
        SharedPreferences sp = context.getSharedPreferences(MY_SERVICE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(END_HOUR, hour);
        editor.putInt(END_MINUTE, minute);
        editor.commit();
    }
    /**
     * Defaults to 22 and 0, giving "22:00"; hour 9 and minute 45 give "09:45".
     */
    public static String getEndTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(MY_SERVICE,
                Context.MODE_PRIVATE);
        int hour = sp.getInt(END_HOUR, 22);
        int minute = sp.getInt(END_MINUTE, 0);
        return String.format("%02d", hour) + ":" + String.format("%02d", minute);
    }
    /**
     * Returns {hour, minute}, defaulting to {22, 0}, matching getEndTime.
     */
    public static int[] getEndTimeToArray(Context context) {
        SharedPreferences sp = context.getSharedPreferences(MY_SERVICE,
                Context.MODE_PRIVATE);
        int hour = sp.getInt(END_HOUR, 22);
        int minute = sp.getInt(END_MINUTE, 0);
        int[] time = new int[2];
        time[0] = hour;
        time[1] = minute;
        return time;
    }
    /*
         * NUMBER_REMINDER
         * */
    public static void setNumberReminder(Context context, int number) {
        // The getter returns 15 when nothing has been stored.
        SharedPreferences sp = context.getSharedPreferences(MY_SERVICE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(NUMBER_REMINDER, number);
        editor.commit();
    }
    public static int getNumberReminder(Context context) {
        SharedPreferences sp = context.getSharedPreferences(MY_SERVICE,
                Context.MODE_PRIVATE);
        return sp.getInt(NUMBER_REMINDER, 15);
    }
    /**
     * Writes under the public TYPE_REMINDER_WORD_ANYWHERE key in the MY_SERVICE file; any reader
     * must open that same file.
     */
    public static void setStateReminderWordAnyWhere(Context context, boolean state) {
        SharedPreferences sp = context.getSharedPreferences(MY_SERVICE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(TYPE_REMINDER_WORD_ANYWHERE, state);
        editor.commit();
    }
    /*
         * ISRUNNING_APP
         * */
    public static void setIsRunningApp(Context context, boolean isRunning) {
        // Defaults to false, so nothing reads as running until it is set to true.
        SharedPreferences sp = context.getSharedPreferences(MY_SERVICE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(ISRUNNING_APP, isRunning);
        editor.commit();
    }
    public static boolean getIsRunningApp(Context context) {
        SharedPreferences sp = context.getSharedPreferences(MY_SERVICE,
                Context.MODE_PRIVATE);
        return sp.getBoolean(ISRUNNING_APP, false);
    }
    /* Số lần sử dụng camera và voice */
    public static int getNumberCamera(Context context) {
        // Camera and voice counts start at 0. The setters overwrite the stored number, so callers
        // read, add and write it back themselves.
        SharedPreferences sp = context.getSharedPreferences(MY_SERVICE, Context.MODE_PRIVATE);
        return sp.getInt(CAMERANUMBER, 0);
    }
    public static void setNumberCamera(Context context, int number) {
        SharedPreferences sp = context.getSharedPreferences(MY_SERVICE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(CAMERANUMBER, number);
        editor.commit();
    }
    public static int getNumberVoice(Context context) {
        SharedPreferences sp = context.getSharedPreferences(MY_SERVICE, Context.MODE_PRIVATE);
        return sp.getInt(VOICENUMBER, 0);
    }
    public static void setNumberVoice(Context context, int number) {
        SharedPreferences sp = context.getSharedPreferences(MY_SERVICE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(VOICENUMBER, number);
        editor.commit();
    }
    /**
     * Defaults to true, so the first read on a fresh install reports a first launch until false is
     * written.
     */
    public static void setFirstTimeLaunch(Context context, boolean isFirstTime) {
        SharedPreferences sp = context.getSharedPreferences(MY_SERVICE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        editor.commit();
    }
    public static boolean isFirstTimeLaunch(Context context) {
        SharedPreferences sp = context.getSharedPreferences(MY_SERVICE,
                Context.MODE_PRIVATE);
        return sp.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }

    /**
     * Defaults to false when never set.
     */
    public static void setOpenCamera(Context context, boolean isOpen) {
        SharedPreferences sp = context.getSharedPreferences(MY_SERVICE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(IS_OPEN_CAMERA, isOpen);
        editor.commit();
    }

    public static boolean isOpenCamera(Context context) {
        SharedPreferences sp = context.getSharedPreferences(MY_SERVICE,
                Context.MODE_PRIVATE);
        return sp.getBoolean(IS_OPEN_CAMERA, false);
    }
    /**
     * The confirmation flag defaults to false.
     */
    public static void setShowConfirmReminder(Context context, boolean stateReminder) {
        SharedPreferences sp = context.getSharedPreferences(MY_SERVICE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(IS_SHOW_CONFIRM_REMINDER, stateReminder);
        editor.commit();
    }
    public static boolean getShowConfirmReminder(Context context) {
        SharedPreferences sp = context.getSharedPreferences(MY_SERVICE,
                Context.MODE_PRIVATE);
        return sp.getBoolean(IS_SHOW_CONFIRM_REMINDER, false);
    }

    /**
     * Unlike the settings above, this goes to the TRANSLATOR file; a boxed null passed in would
     * fail on unboxing in putBoolean.
     */
    public static void setSpeakerError(Context context, Boolean isError) {
        SharedPreferences sp = context.getSharedPreferences(TRANSLATOR,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(IS_SPEAKER_ERROR_ON_DEVICE, isError);
        editor.commit();
    }

    /**
     * Returns false until an error has been recorded.
     */
    public static Boolean isSpeakerError(Context context) {
        SharedPreferences sp = context.getSharedPreferences(TRANSLATOR,
                Context.MODE_PRIVATE);
        return sp.getBoolean(IS_SPEAKER_ERROR_ON_DEVICE, false);
    }

    /**
     * Index used with KeyTranslate.getKey; 0 by default, which maps to the first key.
     */
    public static int getIndexKeyTranslate(Context context) {
        SharedPreferences sp = context.getSharedPreferences(TRANSLATOR,
                Context.MODE_PRIVATE);
        return sp.getInt(INDEX_KEY_TRANSLATE, 0);
    }

    /**
     * Callers must keep the value within 0 to 3, the indexes KeyTranslate fills.
     */
    public static void setIndexKeyTranslate(Context context, int indexKey) {
        SharedPreferences sp = context.getSharedPreferences(TRANSLATOR,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(INDEX_KEY_TRANSLATE, indexKey);
        editor.commit();
    }

    /**
     * Speaking the translation defaults to on.
     */
    public static void setSpeakVoiceTranslate(Context context, boolean isSpeakVoice) {
        SharedPreferences sp = context.getSharedPreferences(TRANSLATOR,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(IS_SPEAK_VOICE_TRANSLATE, isSpeakVoice);
        editor.commit();
    }

    /**
     * Reads the flag stored by setSpeakVoiceTranslate, true when unset.
     */
    public static boolean isSpeakVoicTranslate(Context context) {
        SharedPreferences sp = context.getSharedPreferences(TRANSLATOR,
                Context.MODE_PRIVATE);
        return sp.getBoolean(IS_SPEAK_VOICE_TRANSLATE, true);
    }

    /**
     * Stored as an int number, not a boolean despite the key name; the default is 1.
     */
    public static int getLanguageEnIsUsing(Context context) {
        SharedPreferences sp = context.getSharedPreferences(TRANSLATOR,
                Context.MODE_PRIVATE);
        return sp.getInt(IS_LANGUAGE_EN_USING, 1);
    }

    /**
     * Overwrites the language number read by getLanguageEnIsUsing.
     */
    public static void setLanguageEnIsUsing(Context context, int languageNumber) {
        SharedPreferences sp = context.getSharedPreferences(TRANSLATOR,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(IS_LANGUAGE_EN_USING, languageNumber);
        editor.commit();
    }
}
