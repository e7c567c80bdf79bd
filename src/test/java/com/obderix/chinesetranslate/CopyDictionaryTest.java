/*
 * Checks the copy-to-translate path: the CopySearch service reacts to a clipboard change, and
 * DictionaryActivity is the popup it opens with the word and language pair as extras. Copies go
 * through the real clipboard service, while popups are also built straight from an intent to test
 * the lookup cards, the no-word case, a missing translator app, no network and failed requests.
 * Every request goes to StubServer, whose request counts and last requests are read back to check
 * what was sent.
 */
package com.obderix.chinesetranslate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obderix.chinesetranslate.activity.DictionaryActivity;
import com.obderix.chinesetranslate.common.Def;
import com.obderix.chinesetranslate.common.SharedPreferencesControl;
import com.obderix.chinesetranslate.common.Util;
import com.obderix.chinesetranslate.service.CopySearch;
import com.obderix.chinesetranslate.service.SearchService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CopyDictionaryTest {
    private static final String GOOGLE = "translate.googleapis.com";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.startClean();
        // These two preferences supply the en and vi extras checked after the first copy.
        Util.saveToPrefs(app, "KEY_WORD_FROM", "en");
        Util.saveToPrefs(app, "KEY_WORD_TO", "vi");
    }

    private void copy(String text) {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", text));
        // The main looper is idled so whatever the clip change posted has run before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DictionaryActivity popup(Intent intent) {
        return Robolectric.buildActivity(DictionaryActivity.class, intent).setup().get();
    }

    private DictionaryActivity popup(String word) {
        return popup(new Intent(app, DictionaryActivity.class).putExtra(Def.EXTRA_WORD_TRANSLATE, word)
                .putExtra(Def.EXTRA_FROM_TRANSLATE, "en").putExtra(Def.EXTRA_TO_TRANSLATE, "vi"));
    }

    private static String text(DictionaryActivity popup, int id) {
        return ((TextView) popup.findViewById(id)).getText().toString();
    }

    @Test
    public void copiedTextOpensThePopupOrTheBubblesWindow() {
        // The service is created and sent one start command, flags 0 and start id 1, before the
        // first copy.
        Robolectric.buildService(CopySearch.class).create().startCommand(0, 1);
        copy("  good day ");
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The copied text arrives trimmed: "  good day " becomes "good day", followed by the en
        // and vi extras.
        assertEquals("good day en vi", intent.getStringExtra(Def.EXTRA_WORD_TRANSLATE) + " "
                + intent.getStringExtra(Def.EXTRA_FROM_TRANSLATE) + " " + intent.getStringExtra(Def.EXTRA_TO_TRANSLATE));
        assertEquals("good day", text(popup(intent), R.id.txt_example_title));

        // With the copy setting off, a copy starts nothing.
        SharedPreferencesControl.setStateCopy(app, false);
        copy("ignored");
        assertNull(shadowOf(app).getNextStartedActivity());

        // While the bubble runs, the word goes to its window instead.
        SharedPreferencesControl.setStateCopy(app, true);
        // Listing SearchService as running in the ActivityManager shadow, and clearing the
        // services started earlier, leaves this copy's service start as the only one to read.
        ActivityManager.RunningServiceInfo bubble = new ActivityManager.RunningServiceInfo();
        bubble.service = new ComponentName(app, SearchService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(bubble));
        shadowOf(app).clearStartedServices();
        copy("apple");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(bubble.service, shadowOf(app).getNextStartedService().getComponent());
        assertEquals("apple", SharedPreferencesControl.getWordService(app));
        assertTrue(SharedPreferencesControl.isOpenSearchWindows(app));
    }

    @Test
    public void popupShowsEachServiceInItsCard() {
        // The popup gets "good day " with a trailing space; the test waits until all three cards
        // are filled, then half a second more before checking the Glosbe card's alpha and the
        // progress bar.
        DictionaryActivity popup = popup("good day ");
        TestSupport.waitFor(() -> !text(popup, R.id.tv_result_google).isEmpty()
                && !text(popup, R.id.tv_result_yandex).isEmpty() && !text(popup, R.id.tv_result_glosbe).isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("[vi] day good", text(popup, R.id.tv_result_google));
        assertTrue(text(popup, R.id.tv_result_yandex).startsWith("vi: "));
        assertTrue(text(popup, R.id.tv_result_glosbe).contains("GOOD [vi]"));
        assertEquals(1f, popup.findViewById(R.id.card_view_result_glosbe).getAlpha(), 0.01f);
        assertEquals(View.GONE, popup.findViewById(R.id.pb_dictionary_search).getVisibility());
        // The language pair from the extras reaches Google's query as sl=en&tl=vi.
        assertTrue(StubServer.lastRequest(GOOGLE).contains("sl=en&tl=vi"));
    }

    @Test
    public void popupWithoutAWordClosesAndAMissingTranslatorAppIsNoCrash() {
        // Without a word extra, create alone is enough for the popup to finish itself.
        DictionaryActivity empty = Robolectric.buildActivity(DictionaryActivity.class,
                new Intent(app, DictionaryActivity.class).putExtra(Def.EXTRA_FROM_TRANSLATE, "en")).create().get();
        assertTrue(empty.isFinishing());
        // each close has the ad's one-in-ten chance; without a word no ad was set up
        for (int i = 0; i < 100; i++) {
            empty.finish();
        }

        // With activity checking on, Robolectric starts only intents that resolve to a known
        // activity; no translator app is known, so the button starts nothing and the click does
        // not throw.
        shadowOf(app).checkActivities(true);
        DictionaryActivity popup = popup("day");
        popup.findViewById(R.id.btn_open_translate).performClick();
        assertNull(shadowOf(popup).getNextStartedActivity());
    }

    @Test
    public void popupTellsOfNoInternetAndOfFailedLookups() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network stands for no connection: the no-internet layout shows and Google
        // gets no request.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(View.VISIBLE, popup("day").findViewById(R.id.layout_no_internet).getVisibility());
        assertEquals(0, StubServer.requestCount(GOOGLE));

        shadowOf(cm).setActiveNetworkInfo(online);
        // Each host is set to fail its next request; with all three lookups failing, the popup
        // title reads ERROR TRANSLATE and neither the no-internet layout nor the progress bar is
        // left showing.
        StubServer.failNext(GOOGLE, 500);
        StubServer.failNext("glosbe.com", 500);
        StubServer.failNext("translate.yandex.net", 401);
        DictionaryActivity failed = popup("day");
        TestSupport.waitFor(() -> "ERROR TRANSLATE".equals(text(failed, R.id.txt_example_title)));
        assertEquals(View.GONE, failed.findViewById(R.id.layout_no_internet).getVisibility());
        assertEquals(View.GONE, failed.findViewById(R.id.pb_dictionary_search).getVisibility());
    }
}
