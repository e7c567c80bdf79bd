/*
 * Checks the buy dialogs of the main screen when no purchase can finish. clickInDialog taps an
 * opener, runs the main looper, taps a button of the latest dialog and asserts it closed. The
 * first test expects a purchase-not-available toast, the free-tier views left as they were, and no
 * screen started by the close buttons. The second expects the other buy buttons to open the
 * translate app's store page or, once that app is installed, the app itself.
 */
package com.obderix.chinesetranslate.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obderix.chinesetranslate.R;
import com.obderix.chinesetranslate.awabeapp.OtherAppsTest;

import com.obderix.chinesetranslate.TestSupport;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BuyDialogsTest {

    @Before
    public void enableClicks() {
        TestSupport.enableClicks();
    }

    /** Clicks the opener on the main screen, then the given button of the dialog it shows. */
    private static void clickInDialog(MainActivity main, int opener, int button) {
        main.findViewById(opener).performClick();
        // The bound click listeners take the next click only once the looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        // Every button used with this helper is expected to close its dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void buyingStaysUnpaidSoFreeLimitsAndPaidOnlyPathsStay() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickInDialog(main, R.id.layout_update_pro, R.id.btn_buy_app);
        assertEquals(main.getString(R.string.purchase_not_available), ShadowToast.getTextOfLatestToast());
        // The purchase failed, so the free limits, upgrade card and ad view below all stay
        // visible.
        assertFalse(main.isPurchased());
        assertEquals(View.VISIBLE, main.findViewById(R.id.card_view_update_pro).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_layout_buy_time_search).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.aDViewMain).getVisibility());
        // Zero searches used out of a free fifteen per day.
        assertEquals("0/15/day", ((TextView) main.findViewById(R.id.tv_max_num_translate_google)).getText().toString());

        // The voice screen and the camera stay behind their buy dialogs.
        clickInDialog(main, R.id.layout_voice_translate_pro, R.id.btnCloseBuyVoice);
        clickInDialog(main, R.id.layout_btn_camera, R.id.btnCloseBuyCamera);
        // Closing both dialogs started no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void otherBuyButtonsOpenTheTranslateAppOrItsStorePage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickInDialog(main, R.id.btn_layout_buy_time_search, R.id.btn_buy_times_search);
        // The translate app is not installed yet, so its store page opens.
        assertEquals("market://details?id=com.awabe.translate",
                shadowOf(main).getNextStartedActivity().getDataString());

        // From here the same app is installed and each buy button opens it directly.
        OtherAppsTest.install("com.awabe.translate");
        for (int[] buy : new int[][]{{R.id.layout_voice_translate_pro, R.id.btn_buy_voice_pro},
                {R.id.layout_btn_camera, R.id.btn_buy_camera}}) {
            clickInDialog(main, buy[0], buy[1]);
            // The package name alone shows the started intent targets the installed app.
            Intent open = shadowOf(main).getNextStartedActivity();
            assertEquals("com.awabe.translate", open.getComponent().getPackageName());
        }
    }
}
