/*
 * Checks two ways out of the main screen: the About screen reached from the options menu, and the
 * dictionary link shown under a search. The About test follows the started activity with
 * TestSupport.next and inspects the intents its buttons start. The link test changes the shadow
 * network and the installed packages to reach the install dialog, a no-network toast, the store
 * page and, once the dictionary app is installed, a broadcast carrying the word. Clicks are
 * re-enabled before each test because both tap bound views.
 */
package com.obderix.chinesetranslate.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.obderix.chinesetranslate.R;
import com.obderix.chinesetranslate.TestSupport;
import com.obderix.chinesetranslate.awabeapp.OtherAppsTest;
import com.obderix.chinesetranslate.common.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AboutAndDictionaryLinkTest {

    @Before
    public void enableClicks() {
        // Each test taps bound views, so the debounce left by an earlier test must not swallow its
        // first tap.
        TestSupport.enableClicks();
    }
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aboutScreenShowsVersionAndItsActions() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.itemAbout);
        // Builds the activity the menu item started, with its intent, as Android would.
        AboutUsActivity about = TestSupport.next(main);
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.tv_about_version)).getText().toString());

        about.findViewById(R.id.btn_about_feedback).performClick();
        // The started intent wraps the mail intent in EXTRA_INTENT, as a chooser does; the inner
        // one is checked.
        Intent mail = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("Android 1.0"));
        about.findViewById(R.id.btn_about_share).performClick();
        Intent share = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=" + context.getPackageName()));
        about.findViewById(R.id.btn_about_rate).performClick();
        assertEquals("market://details?id=" + context.getPackageName(),
                shadowOf(about).getNextStartedActivity().getDataString());
        // The Home item finishes the About screen.
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }

    /** Searches the word as typed on the main screen; returns the dictionary link. */
    private static View search(MainActivity main, String word) {
        EditText input = main.findViewById(R.id.edit_input_search);
        input.setText(word);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Runs queued main-thread work so the link's visibility reflects this search.
        shadowOf(Looper.getMainLooper()).idle();
        return main.findViewById(R.id.layout_link_translate);
    }

    @Test
    public void englishWordLinkOffersTheDictionaryAppOrSendsItTheWord() throws Exception {
        // Started here because this class does not call TestSupport.startClean.
        StubServer.start();
        Util.saveToPrefs(context, "KEY_WORD_FROM", "en");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A two-word phrase hides the link; the single word below shows it.
        assertEquals(View.GONE, search(main, "good morning").getVisibility());
        View link = search(main, "hello");
        assertEquals(View.VISIBLE, link.getVisibility());

        link.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.install_english_dictionary_app),
                ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored after the offline tap.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        dialog.findViewById(R.id.tv_ok).performClick();
        assertEquals(main.getString(R.string.no_internet_connect_download_app), ShadowToast.getTextOfLatestToast());
        // Offline, OK only shows a toast and leaves the dialog open.
        assertTrue(dialog.isShowing());
        shadowOf(cm).setActiveNetworkInfo(network);
        dialog.findViewById(R.id.tv_ok).performClick();
        // Online, OK closes the dialog and opens the dictionary's store page.
        assertFalse(dialog.isShowing());
        assertEquals("market://details?id=com.awabe.dictionary",
                shadowOf(main).getNextStartedActivity().getDataString());

        // Once the dictionary app is installed, tapping the link sends it a broadcast instead of
        // showing the dialog.
        OtherAppsTest.install("com.awabe.dictionary");
        shadowOf(Looper.getMainLooper()).idle();
        link.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The broadcast sent last is the one this tap produced.
        Intent last = sent.get(sent.size() - 1);
        assertEquals("com.awabe.dictionary.USER_ACTION", last.getAction());
        assertEquals("hello", last.getStringExtra("AWABE_WORD"));
    }
}
