/*
 * Static helpers for the app's Android plumbing: status bar tinting, language-code lookups,
 * sharing and feedback intents, store and app launching, a repeating reminder alarm, and handing
 * text to an external dictionary app. The class keeps no state of its own. Source and target
 * language codes live in default shared preferences and are read back through getFromPrefs and
 * getFromPrefsLanguageTo, which differ only in their fallbacks. Language names and codes come from
 * the language_codes string array, whose entries are "name,code" pairs. A language pair travels as
 * one "from_to" string built by getLanguageType and split again by getLanguageTypeFrom and
 * getLanguageTypeTo.
 */
package com.obderix.chinesetranslate.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.obderix.chinesetranslate.R;
import com.obderix.chinesetranslate.awabeapp.AwabeAppActivity;
import com.obderix.chinesetranslate.awabeapp.ReferenceControl;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.obderix.chinesetranslate.receiver.AlarmReceiver;

import java.text.DecimalFormat;
import java.util.Locale;

public class Util {
    /**
     * On KitKat and later, makes the status bar translucent, tints it with the given colour
     * resource, and returns the platform status bar height in pixels. Below KitKat, or when the
     * platform has no status_bar_height dimension, it returns 0.
     */
    public static int changeSystemStatusBar(int idColor, Activity activity) {
        int statusBarHeight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window win = activity.getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            // OR-ing the flag in keeps every window flag that is already set.
            winParams.flags |= bits;
            win.setAttributes(winParams);
            // create and set translucent status bar
            try {
                // Any failure while tinting is swallowed, so the height is still measured and
                // returned.
                SystemBarTintManager tintManager = new SystemBarTintManager(
                        activity);
                tintManager.setStatusBarTintEnabled(true);
                tintManager.setStatusBarTintResource(idColor);
            } catch (Exception e) {
            }

            // Set status bar height
            int resourceId = activity.getResources().getIdentifier(
                    "status_bar_height", "dimen", "android");
            // getIdentifier returns 0 when no such resource exists, so the height then stays 0.
            if (resourceId > 0) {
                statusBarHeight = activity.getResources()
                        .getDimensionPixelSize(resourceId);
            }
        }
        return statusBarHeight;
    }

    public static String getLanguageCodeFrom(Context context) {
        // Falls back to "zh" when no source language has been stored yet.
        return getFromPrefs(context, "KEY_WORD_FROM", "zh");
    }

    public static String getLanguageCodeTo(Context context) {
        // When nothing is stored, the fallback is the device language code from
        // getLanguageCodeDevice.
        return getFromPrefsLanguageTo(context, "KEY_WORD_TO");
    }

    /**
     * Scans the "name,code" entries in array order and returns the code of the first entry whose
     * trimmed name equals language exactly; the match is case-sensitive. An entry without a comma
     * maps to an empty code, and an unmatched name gives "en". Example: an entry "French , fr"
     * splits into "French" and "fr", so toLanguageCode(ctx, "French") returns "fr". A null
     * language throws at equals.
     */
    public static String toLanguageCode(Context context, String language) {
        String[] items = context.getResources().getStringArray(
                R.array.language_codes);
        String[] langs = new String[items.length];
        String[] codes = new String[items.length];

        for (int i = 0; i < items.length; i++) {
            String[] item = items[i].split(",");
            langs[i] = item[0].trim();
            // Entries without a comma get an empty code here, not an exception from item[1].
            if (item.length <= 1) {
                codes[i] = "";
            } else {
                codes[i] = item[1].trim();
            }
            if (language.equals(langs[i])) {
                return codes[i];
            }
        }
        return "en";
    }

    /**
     * The reverse of toLanguageCode: returns the trimmed name of the first entry whose code equals
     * langCode. An unmatched code gives the localized English name. An empty langCode matches the
     * first entry that has no comma.
     */
    public static String toLanguage(Context context, String langCode) {
        String[] items = context.getResources().getStringArray(
                R.array.language_codes);
        String[] langs = new String[items.length];
        String[] codes = new String[items.length];

        for (int i = 0; i < items.length; i++) {
            String[] item = items[i].split(",");
            langs[i] = item[0].trim();
            if (item.length <= 1) {
                codes[i] = "";
            } else {
                codes[i] = item[1].trim();
            }
            if (langCode.equals(codes[i])) {
                return langs[i];
            }
        }
        return context.getString(R.string.english);
    }

    /**
     * Returns every trimmed name in resource order, so index i here matches index i of the codes
     * that toLanguageCode and toLanguage read.
     */
    public static String[] getLanguageList(Context context) {
        String[] items = context.getResources().getStringArray(
                R.array.language_codes);
        String[] langs = new String[items.length];

        for (int i = 0; i < items.length; i++) {
            String[] item = items[i].split(",");
            langs[i] = item[0].trim();
        }
        return langs;
    }

    public static void showKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The input method acts on the focused view, so focus must be moved here before the
        // keyboard is requested.
        view.requestFocus();
        // With SHOW_FORCED the keyboard stays open until it is closed explicitly, not only while
        // the view keeps focus.
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    @SuppressLint("CommitPrefEdits")
    public static void saveToPrefs(Context context, String key, String value) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // commit writes to disk synchronously on the calling thread, and its success result is
        // ignored.
        editor.commit();
    }

    /**
     * Writes exactly as saveToPrefs does; it pairs with getFromPrefsLanguageTo, which only differs
     * when the key is absent.
     */
    public static void saveToPrefsLanguageTo(Context context, String key, String value) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Get value from setting preferences
     *
     * @param key key for find value in setting prefs.
     * @return the stored value, or defaultValue if not found or not readable.
     */
    public static String getFromPrefs(Context context, String key,
                                      String defaultValue) {
        String rtnValue;
        SharedPreferences sharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        try {
            // if member for key not found, it will return defaultValue
            rtnValue = sharedPrefs.getString(key, defaultValue);
        } catch (Exception e) {
            // Reached when the stored value cannot be read as a string, for example when the key
            // holds a value of another type, which makes getString throw ClassCastException.
            rtnValue = defaultValue;
            e.printStackTrace();
        }
        return rtnValue;
    }

    /**
     * Get value from setting preferences
     *
     * @param key key for find value in setting prefs.
     * @return the stored value, the device language code if not found,
     * or the English language name if not readable.
     */
    public static String getFromPrefsLanguageTo(Context context, String key) {
        String rtnValue;
        SharedPreferences sharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        try {
            // if member for key not found, it will return the device language code
            rtnValue = sharedPrefs.getString(key, getLanguageCodeDevice());
        } catch (Exception e) {
            rtnValue = context.getString(R.string.english);
            e.printStackTrace();
        }
        return rtnValue;
    }

    public static boolean isConnectionAvailable(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr != null) {
            NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
            // True only when an active network exists and reports itself connected,
            // connecting-or-connected and available; a null manager or no active network gives
            // false.
            if (netInfo != null && netInfo.isConnected()
                    && netInfo.isConnectedOrConnecting() && netInfo.isAvailable()) {
                return true;
            }
        }
        return false;
    }

    public static int getSreenWidth(final Context context, final double percent) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // percent is a fraction of the width, and the result is truncated. Example: 1080 px wide
        // at 0.8 gives 864.
        return (int) (metrics.widthPixels * percent);
    }

    /**
     * Shares a plain-text message whose body is a newline, the description, a blank line, the
     * store URL for packageName, and a final newline. The user picks the target from a chooser
     * titled by choose_how_share.
     */
    public static void share(Activity activity, String subject, String description, String packageName) {
        Uri uri = Uri.parse("http://play.google.com/store/apps/details?id="
                + packageName);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, subject);
        String s = "\n" + description + "\n\n";
        share.putExtra(Intent.EXTRA_TEXT, s + uri.toString() + "\n");
        activity.startActivity(Intent.createChooser(share, activity
                .getString(R.string.choose_how_share)));
    }

    /**
     * Same message as the other share overload, with the store link pointing at this app's own
     * package.
     */
    public static void share(Activity activity, String subject, String description) {
        Uri uri = Uri.parse("http://play.google.com/store/apps/details?id="
                + activity.getPackageName());
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, subject);
        String s = "\n" + description + "\n\n";
        share.putExtra(Intent.EXTRA_TEXT, s + uri.toString() + "\n");
        activity.startActivity(Intent.createChooser(share, activity
                .getString(R.string.choose_how_share)));
    }

    public static boolean isAppInstall(Context context, String pack) {
        boolean installed;
        try {
            PackageManager pm = context.getPackageManager();
            // getPackageInfo throws NameNotFoundException for an absent package, and that
            // exception is what turns the result into false.
            pm.getPackageInfo(pack, 0);
            installed = true;
        } catch (Exception e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Launches the package's launcher activity. Any exception from the lookup or the launch is
     * swallowed, so nothing happens visibly on failure.
     */
    public static void openApp(Context context, String pakageName) {
        try {
            Intent intent = context.getPackageManager()
                    .getLaunchIntentForPackage(pakageName);
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Opens a mail chooser whose subject is the app name with this app's version, and whose body
     * holds the device name, resolution, screen diagonal, OS release and device language code.
     * context must be an Activity because of the cast used to read display metrics. If the version
     * cannot be read, the method returns without opening anything.
     */
    @SuppressWarnings("deprecation")
    public static void sendFeedback(Context context, String appName) {
        String versionName;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (Exception e) {
            return;
        }
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:feedback@studio.example"));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, appName + " - Android "
                + versionName);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;

        // Width and height in pixels are divided by the float dpi values to get inches, and the
        // diagonal then follows from Pythagoras. Example: 1080x1920 at 480 dpi gives 2.25 and 4
        // inches; sqrt(5.0625 + 16) ≈ 4.589, which is formatted as "4.59".
        double x = Math.pow(width / displaymetrics.xdpi, 2);
        double y = Math.pow(height / displaymetrics.ydpi, 2);

        // screen size
        double screenInches = Math.sqrt(x + y);
        // The pattern keeps at most two decimals and drops trailing zeros, so 5.0 prints as "5".
        DecimalFormat df = new DecimalFormat("###.##");

        emailIntent.putExtra(Intent.EXTRA_TEXT, "Device Name: "
                + getDeviceName() + "\nScreen: " + width + "x" + height
                + " (" + df.format(screenInches) + ")" + "\nOS version: "
                + Build.VERSION.RELEASE + "\nLanguageModel code: " + getLanguageCodeDevice() + "\n----------\n");

        // If no app can handle mailto, ActivityNotFoundException is swallowed and the user sees
        // nothing.
        try {
            context.startActivity(Intent.createChooser(emailIntent,
                    context.getString(R.string.send_feedback)));
        } catch (ActivityNotFoundException ex) {
        }
    }

    /**
     * Returns the default locale's language code, with "-" and the country appended when the
     * country is TW or CN. Example: zh with CN gives "zh-CN". The suffix does not depend on the
     * language, so en with CN gives "en-CN".
     */
    public static String getLanguageCodeDevice() {
        String codeLanguage = "en"; // default language Eng
        try {
            codeLanguage = Locale.getDefault().getLanguage();
            String country = Locale.getDefault().getCountry();
            if (country.equals("TW") || country.equals("CN")) {// Chinese with region
                codeLanguage = codeLanguage + "-" + country;
            }
        } catch (Exception e) {
        }
        // Java's Locale reports Indonesian under the legacy code "in", so it is mapped to "id".
        // The check runs after the suffix step, so "in-CN" is left unchanged.
        if (codeLanguage.equals("in")) {// Indonesia
            codeLanguage = "id";
        }
        return codeLanguage;
    }

    @SuppressWarnings("deprecation")
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix test is case-sensitive. Example: manufacturer "maker" with model "X1" gives
        // "Maker X1", and model "maker X1" gives "Maker X1" without repeating the manufacturer.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Upper-cases only the first character and leaves the rest as they are. Null or empty input
     * returns "".
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public static void gotoAppMarket(Context context, String pakageName) {
        try {
            Uri uri = Uri.parse("market://details?id=" + pakageName);
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            try {
                Uri uri = Uri
                        .parse("http://play.google.com/store/apps/details?id="
                                + pakageName);
                context.startActivity(new Intent(Intent.ACTION_VIEW, uri)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (Exception f) {
            }
        }
    }

    /**
     * Returns 0 when no drawable with that name exists in this package.
     */
    public static int getImageId(Context context, String imgName) {
        return context.getResources().getIdentifier(imgName, "drawable",
                context.getPackageName());
    }

    public static void sleep(int time) {
        try {
            // Blocks the calling thread. If it is interrupted, the stack trace is printed and the
            // method returns early.
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public static boolean isVietnamese(Context context) {
        // Only the bare "vi" matches, because region suffixes are added only for TW and CN.
        return getLanguageCodeDevice().equals("vi");
    }

    public static void gotoAwabeFanpageFB(final Activity activity) {
        String fbProtocol = "fb://page/0000000000000000";
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(fbProtocol));
            activity.startActivity(intent);
            activity.overridePendingTransition(R.animator.open_next,
                    R.animator.close_main);
        } catch (Exception e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("http://www.facebook.com/examplepage")));
            activity.overridePendingTransition(R.animator.open_next,
                    R.animator.close_main);
        }
    }

    public static void setAlarmLearnWordFav(Context context) {
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent for this receiver. Together with
        // the cancel call below, repeated calls leave exactly one schedule.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarms = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        alarms.cancel(pendingIntent);
        // set repeat notification every numHalfHour half hours
        int numHalfHour = ReferenceControl.getIntervalHaftHourReminder(context);
        // The first alarm fires one interval from now and then repeats at that interval, waking
        // the device. Example: numHalfHour 4 gives 4 * 30 * 60 * 1000 = 7,200,000 ms, which is two
        // hours. The 1000L literal makes the product long, so it cannot overflow int.
        alarms.setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + (numHalfHour * 30 * 60 * 1000L),
                numHalfHour * 30 * 60 * 1000L, // do that for many times
                pendingIntent);
    }

    /**
     * When the dictionary package is missing, shows a dialog offering to install it. OK opens the
     * store only while online; otherwise it shows a toast and leaves the dialog open. When the
     * package is installed, sends its USER_ACTION broadcast and attaches the text only if it is
     * non-empty.
     */
    @SuppressLint("InflateParams")
    public static void transEnglishWithDict(final Activity activity, final String wordOrSentence) {
        final String HANIDICT_PACKAGE = "com.awabe.dictionary";
        if (!isAppInstall(activity, HANIDICT_PACKAGE)) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            LayoutInflater inflater = activity.getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.alert_dialog_general,
                    null);
            dialogBuilder.setView(dialogView);
            TextView tvMessage = dialogView.findViewById(R.id.tv_message);
            TextView tvCancel = dialogView.findViewById(R.id.tv_cancel);
            TextView tvOk = dialogView.findViewById(R.id.tv_ok);
            tvMessage.setText(R.string.install_english_dictionary_app);
            final AlertDialog alertDialog = dialogBuilder.create();
            // A failure to show the dialog is swallowed; the listeners below are still attached to
            // the views.
            try {
                alertDialog.show();
                alertDialog.setCanceledOnTouchOutside(true);
            } catch (Exception e) {
            }

            tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isConnectionAvailable(activity)) {
                        UtilMyToast.showMyMessage(activity, activity.getString(R.string.no_internet_connect_download_app));
                    } else {
                        gotoAppMarket(activity, HANIDICT_PACKAGE);
                        alertDialog.dismiss();
                    }
                }
            });

            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
        } else {
            Intent intent = new Intent("com.awabe.dictionary.USER_ACTION");
            if (wordOrSentence != null && !wordOrSentence.equals("")) {
                intent.putExtra("AWABE_WORD", wordOrSentence);
            }
            activity.sendBroadcast(intent);
        }
    }

    /**
     * Example: "zh" and "en" give "zh_en". Codes such as "zh-CN" contain no underscore, so the
     * pair still splits into exactly two parts.
     */
    public static String getLanguageType(String from, String to) {
        return from + "_" + to;
    }

    /**
     * Null or empty input gives "en". Otherwise it returns the text before the first underscore,
     * or the whole string if there is none.
     */
    public static String getLanguageTypeFrom(String languageType) {
        if (!TextUtils.isEmpty(languageType)) {
            return languageType.split("_")[0];
        } else {
            return "en";
        }
    }

    /**
     * Non-empty input must contain "_"; without one, split returns a single element and index 1
     * throws ArrayIndexOutOfBoundsException.
     */
    public static String getLanguageTypeTo(String languageType) {
        if (!TextUtils.isEmpty(languageType)) {
            return languageType.split("_")[1];
        } else {
            return "en";
        }
    }

    /**
     * Example: "hello" with "zh_en" gives "hello|zh_en", so the same word gets a separate key for
     * each language pair.
     */
    public static String getPrimaryKey(String primaryKey, String languageType) {
        return primaryKey + "|" + languageType;
    }

    public static void startOtherAwabeAppActivity(Context context) {
        Intent intent = new Intent(context, AwabeAppActivity.class);
        // NEW_TASK is needed when context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Drops the final character, so "abc" becomes "ab". Null and empty strings are returned
     * unchanged.
     */
    public static String removeLast(String str) {
        if (str != null && str.length() > 0) {
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }

    /**
     * Compares the fully qualified class name against each service the activity manager reports as
     * running.
     */
    public static boolean IsMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the translate app when it is installed; otherwise sends the user to its store page.
     */
    public static void startAppAwabeTranslate(Context mContext) {
        String packageName = "com.awabe.translate";
        if (!Util.isAppInstall(mContext, packageName)) {
            Util.gotoAppMarket(mContext, packageName);
        } else {
            Util.openApp(mContext, packageName);
        }
    }
}
