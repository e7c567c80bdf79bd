/*
 * Launch screen that stores a default target language when none is saved, then branches on the
 * storage write permission, which decides whether a database file refresh starts in the
 * background. It then resets the daily translation counters when the date has changed and, after
 * 1.5 seconds, opens the tutorial or the main screen. The fields des, total and fileLength are
 * written on the main thread or by DownloadFile and read by the other, so des must be set before
 * the task is executed.
 */
package com.obderix.chinesetranslate;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;

import com.obderix.chinesetranslate.activity.MainActivity;
import com.obderix.chinesetranslate.activity.TutorialActivity;
import com.obderix.chinesetranslate.common.SharedPreferencesControl;
import com.obderix.chinesetranslate.common.Util;
import com.obderix.chinesetranslate.common.UtilStorage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

public class SplashActivity extends AppCompatActivity {
    /**
     * Request code passed to requestPermissions and compared again in onActivityResult.
     */
    private static int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1110;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        Util.changeSystemStatusBar(R.color.transparent, this);

        // An empty stored value means no target language is saved yet; the device language code is
        // then mapped to a language and back to a code before it is saved.
        String toLang = Util.getFromPrefs(this, "KEY_WORD_TO", "");
        if (toLang.equals("")) {
            Util.saveToPrefsLanguageTo(this, "KEY_WORD_TO", Util.toLanguageCode(SplashActivity.this,
                    Util.toLanguage(SplashActivity.this, Util.getLanguageCodeDevice())));
        }

        // There are three paths: if a rationale is due, download and open; on a first ask, request
        // the permission and open without downloading; if already granted, download and open.
        if (ContextCompat.checkSelfPermission(SplashActivity.this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(SplashActivity.this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                downdbOtherApp();
                openMainActivity();

            } else {

                // requestPermissions returns at once, so openMainActivity schedules navigation
                // while the permission dialog may still be showing.
                ActivityCompat.requestPermissions(SplashActivity.this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);

                openMainActivity();
            }
        } else {
            downdbOtherApp();
            openMainActivity();
        }
    }

    private void downdbOtherApp() {
        // Picks a storage directory with at least 2097152 bytes free, or null when none qualifies,
        // in which case nothing is downloaded.
        File cacheFolder = UtilStorage.getStorageDirByMinFreeSpace(SplashActivity.this,
                "com.awabe", 2097152L, true); // 2MB

        if (Util.isConnectionAvailable(SplashActivity.this) && cacheFolder != null) {
            String dataFolder = cacheFolder.getAbsolutePath();
            File dbawabeNew = new File(dataFolder, getString(R.string.sdcard_awabe_db_new));
            // The download starts only if a file with this name already exists here, so it
            // refreshes an existing copy rather than creating a first one.
            if (dbawabeNew.exists()) {
                // des must be set before execute because DownloadFile reads it on its worker
                // thread.
                des = dbawabeNew.getAbsolutePath();
                download = new DownloadFile();
                download.execute();
            }
        }
    }

    private void openMainActivity() {
        Date d = new Date();
        // The date is formatted with the device's short date pattern and compared as text, so the
        // first launch on a new calendar day resets both counters to "0".
        CharSequence s = DateFormat.getDateFormat(getApplicationContext()).format(d);

        String today = Util.getFromPrefs(SplashActivity.this, "KEY_TODAY", "");
        if (!today.equals(s.toString())) {
            Util.saveToPrefs(SplashActivity.this, "KEY_TODAY", s.toString());
            Util.saveToPrefs(SplashActivity.this, "KEY_MAX_TRANSLATE_GOOGLE_A_DAY", "0");
            Util.saveToPrefs(SplashActivity.this, "KEY_MAX_TRANSLATE_NAVER_A_DAY", "0");
        }

        // Waits 1500 ms before leaving the splash; the Handler is created here on the main thread,
        // so run executes there too.
        new Handler().postDelayed(new Runnable() {
            public void run() {
            /* Start the tutorial on first launch, otherwise the main screen. */
                if (SharedPreferencesControl.isFirstTimeLaunch(SplashActivity.this)) {
                    Intent myIntent = new Intent(SplashActivity.this, TutorialActivity.class);
                    startActivity(myIntent);

                    overridePendingTransition(R.animator.zoom_enter, R.animator.zoom_exit);
                    // Finishing removes the splash from the back stack, so Back from the next
                    // screen does not return to it.
                    finish();
                } else {
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);

                    overridePendingTransition(R.animator.zoom_enter, R.animator.zoom_exit);
                    finish();
                }

            }
        }, 1500);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only this request code is handled; any other result passes through to super alone.
        if (requestCode == MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE) {
            if (ContextCompat.checkSelfPermission(SplashActivity.this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                downdbOtherApp();
            }

            openMainActivity();
        }
    }

    /**
     * Running byte count for the download; it is only ever incremented and is used as the progress
     * numerator.
     */
    long total = 0;
    String des;
    DownloadFile download;
    /**
     * Content length reported by the connection, used as the denominator for the progress
     * percentage.
     */
    int fileLength;

    /**
     * Copies the remote database into des on a worker thread. It returns null on success or when
     * the connection could not be opened, and the exception's message when the copy fails;
     * onPostExecute does nothing with the value.
     */
    private class DownloadFile extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... sUrl) {
            String result = null;

            File f = new File(des);
            // Creates any missing parent directories so that FileOutputStream can create the .part
            // file.
            if (!f.getParentFile().exists())
                f.getParentFile().mkdirs();

            InputStream input = null;
            try {
                // The URL comes from a string resource; connect is used only to read the length,
                // and openStream opens the connection that supplies the body. Any failure here
                // leaves input null, so the copy is silently skipped.
                URL url = new URL(getString(R.string.url_database_awabe_app));
                URLConnection connection = url.openConnection();
                connection.connect();
                fileLength = connection.getContentLength();
                input = new BufferedInputStream(url.openStream());
            } catch (Exception e) {
            }

            if (input != null) {
                // Written beside des and moved over it only when complete, so a failed download
                // keeps the earlier copy.
                File part = new File(des + ".part");
                OutputStream output = null;
                try {
                    output = new FileOutputStream(part);
                    byte data[] = new byte[8192];
                    int count;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // The multiply is done in long before the cast; for example, 4096 of 8192
                        // bytes publishes 50.
                        publishProgress((int) (total * 100 / fileLength));
                        output.write(data, 0, count);
                    }
                    output.flush();
                    output.close();
                    // Moves the completed file over des only after the output has been flushed and
                    // closed.
                    part.renameTo(f);
                } catch (Exception e) {
                    result = e.getMessage();
                } finally {
                    try {
                        input.close();
                        if (output != null) output.close();
                    } catch (IOException ignored) {
                    }
                    // Runs on every path: after a successful rename the .part file no longer
                    // exists, and after a failure it removes the partial data.
                    part.delete();
                }
            }
            return result;
        }

        /**
         * This hook and the two below only call super, so the download shows no UI feedback.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        @SuppressLint("NewApi")
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }
    }
}
