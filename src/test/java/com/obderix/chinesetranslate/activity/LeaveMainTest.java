/*
 * Checks what finishing the main screen starts: a promo for another app, a rating prompt, or
 * nothing. setUp clears shared state and sets DefAwabeApp.appList to null, so leave can wait until
 * the list is loaded again before finishing the activity. TestSupport.next then builds whatever
 * the finish started. Which screen appears depends on installed packages, set with
 * OtherAppsTest.install, and on the counters and rated flag in ReferenceControl.
 */
package com.obderix.chinesetranslate.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.obderix.chinesetranslate.R;
import com.obderix.chinesetranslate.TestSupport;
import com.obderix.chinesetranslate.awabeapp.AdmodAwabeAppActivity;
import com.obderix.chinesetranslate.awabeapp.DefAwabeApp;
import com.obderix.chinesetranslate.awabeapp.OtherAppsTest;
import com.obderix.chinesetranslate.awabeapp.RatingAwabeAppActivity;
import com.obderix.chinesetranslate.awabeapp.ReferenceControl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LeaveMainTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.startClean();
        // Static and kept between tests; null lets leave detect a fresh load.
        DefAwabeApp.appList = null;
    }

    /** Opens the main screen, waits for its other-apps list, then leaves it. */
    private MainActivity leave() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Finishing before the list loads would leave nothing to choose a promo from.
        TestSupport.waitFor(() -> DefAwabeApp.appList != null);
        main.finish();
        assertTrue(main.isFinishing());
        return main;
    }

    @Test
    public void leavingOnlineShowsThePromoOfTheFirstAppNotInstalled() throws Exception {
        // With the dictionary installed, the first app not installed is the translator.
        OtherAppsTest.install("com.awabe.dictionary");
        AdmodAwabeAppActivity promo = TestSupport.next(leave());
        assertEquals("Translator", ((TextView) promo.findViewById(R.id.tv_title)).getText().toString());
        // The translator's promo count and the total promo count are each 1 after this leave.
        assertEquals(1, ReferenceControl.getIntValue(context, "com.awabe.translate"));
        assertEquals(1, ReferenceControl.getNumAdsApp(context));

        promo.onBackPressed();
        // Back does not close the promo.
        assertFalse(promo.isFinishing());
        promo.findViewById(R.id.tv_install).performClick();
        assertEquals("market://details?id=com.awabe.translate",
                shadowOf(promo).getNextStartedActivity().getDataString());
        // Tapping install opens the store page and closes the promo.
        assertTrue(promo.isFinishing());
    }

    @Test
    public void ratingPromptPromosAndInterstitialTakeTurns() throws Exception {
        // All five apps installed: no promo to show, so the rating prompt appears.
        for (String app : new String[]{"dictionary", "translate", "flashcards", "grammar", "pinyin"}) {
            OtherAppsTest.install("com.awabe." + app);
        }
        RatingAwabeAppActivity rating = TestSupport.next(leave());
        rating.findViewById(R.id.tv_rate_later).performClick();
        assertTrue(rating.isFinishing());
        // "Later" closes the prompt without marking the app rated.
        assertFalse(ReferenceControl.isRatedApp(context));

        // Past two promos the prompt comes before the promo of an app not installed.
        shadowOf(context.getPackageManager()).removePackage("com.awabe.dictionary");
        ReferenceControl.setNumAdsApp(context, 3);
        rating = TestSupport.next(leave());
        // "Rate now" opens this app's store page and marks it rated.
        rating.findViewById(R.id.tv_rate_now).performClick();
        assertEquals("market://details?id=" + context.getPackageName(),
                shadowOf(rating).getNextStartedActivity().getDataString());
        assertTrue(ReferenceControl.isRatedApp(context));

        AdmodAwabeAppActivity promo = TestSupport.next(leave());
        // Rated, so the next leave shows the promo of the dictionary app removed above.
        assertEquals("English Dictionary", ((TextView) promo.findViewById(R.id.tv_title)).getText().toString());
        // Rated, nothing left to promote: only the interstitial's chance, no screen.
        assertNull(shadowOf(leave()).getNextStartedActivity());
    }

    @Test
    public void leavingOfflineJustCloses() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network nothing is started.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertNull(shadowOf(leave()).getNextStartedActivity());
    }
}
