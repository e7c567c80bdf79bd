/*
 * Checks what the splash screen does on start: which screen follows it, the seeding of the target
 * language from the device locale, and the reset of the daily counters. Each launch builds a fresh
 * splash and moves the main looper clock on by 1.5 seconds so its delayed step runs. Preferences
 * written by the first launch in a test are still there for the second.
 */
package com.obderix.chinesetranslate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.text.format.DateFormat;

import com.obderix.chinesetranslate.activity.MainActivity;
import com.obderix.chinesetranslate.activity.TutorialActivity;
import com.obderix.chinesetranslate.common.SharedPreferencesControl;
import com.obderix.chinesetranslate.common.Util;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * Captured when the test instance is made, before any test changes the JVM default, so
     * restoreLocale can put it back.
     */
    private final Locale deviceLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(deviceLocale);
    }

    private SplashActivity launch() {
        StubServer.start();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return splash;
    }

    @Test
    public void firstLaunchShowsTutorialOnceThenMainScreen() {
        Context context = RuntimeEnvironment.getApplication();
        TutorialActivity tutorial = TestSupport.next(launch());
        tutorial.findViewById(R.id.btn_skip).performClick();
        assertTrue(tutorial.isFinishing());
        assertTrue(TestSupport.next(tutorial) instanceof MainActivity);
        assertFalse(SharedPreferencesControl.isFirstTimeLaunch(context));

        // With the first-launch flag cleared, a second launch goes straight to the main screen.
        assertTrue(TestSupport.next(launch()) instanceof MainActivity);
    }

    @Test
    public void targetLanguageIsSeededWithAListedCode() {
        Context context = RuntimeEnvironment.getApplication();
        Locale.setDefault(new Locale("vi", "VN"));
        launch();
        assertEquals("vi", Util.getFromPrefs(context, "KEY_WORD_TO", ""));

        // Emptied before the second launch, so the "en" read afterwards was written by that launch
        // for the locale xx.
        Util.saveToPrefs(context, "KEY_WORD_TO", "");
        Locale.setDefault(new Locale("xx"));
        launch();
        assertEquals("en", Util.getFromPrefs(context, "KEY_WORD_TO", ""));
    }

    @Test
    public void dailyCountersResetOnANewDayOnly() {
        Context context = RuntimeEnvironment.getApplication();
        // Today's date in the device's short date format, the same text KEY_TODAY holds after a
        // reset, so this launch keeps the counters.
        String today = DateFormat.getDateFormat(context).format(new Date()).toString();
        Util.saveToPrefs(context, "KEY_TODAY", today);
        Util.saveToPrefs(context, "KEY_MAX_TRANSLATE_GOOGLE_A_DAY", "9");
        launch();
        assertEquals("9", Util.getFromPrefs(context, "KEY_MAX_TRANSLATE_GOOGLE_A_DAY", ""));

        // Any other stored day, here "yesterday", resets both counters to "0" and stores today's
        // date.
        Util.saveToPrefs(context, "KEY_TODAY", "yesterday");
        Util.saveToPrefs(context, "KEY_MAX_TRANSLATE_NAVER_A_DAY", "16");
        launch();
        assertEquals("0", Util.getFromPrefs(context, "KEY_MAX_TRANSLATE_GOOGLE_A_DAY", ""));
        assertEquals("0", Util.getFromPrefs(context, "KEY_MAX_TRANSLATE_NAVER_A_DAY", ""));
        assertEquals(today, Util.getFromPrefs(context, "KEY_TODAY", ""));
    }
}
