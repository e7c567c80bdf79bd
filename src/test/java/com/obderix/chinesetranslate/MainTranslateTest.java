/*
 * Drives the main screen against StubServer for typed searches, the language flag popups, the
 * user's own translation, favourites, history hits, the offline case, failing services and the
 * daily limit. Results are read from the result TextViews and from the RealmWordHelper store, and
 * requests are counted per host on the server. Tests wait with TestSupport.waitFor until answers
 * are shown and idle the main looper after clicks so posted updates land. Answers can be traced by
 * hand: the Yandex answer reverses each word and prefixes the target code, "good morning" giving
 * "vi: doog gninrom".
 */
package com.obderix.chinesetranslate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obderix.chinesetranslate.activity.MainActivity;
import com.obderix.chinesetranslate.common.SharedPreferencesControl;
import com.obderix.chinesetranslate.common.Util;
import com.obderix.chinesetranslate.entities.RealmHistoryModel;
import com.obderix.chinesetranslate.entities.TranslateModel;
import com.obderix.chinesetranslate.realm.RealmWordHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainTranslateTest {
    /**
     * The hosts StubServer keys its request counts, last requests and failures by.
     */
    private static final String GOOGLE = "translate.googleapis.com";
    private static final String YANDEX = "translate.yandex.net";
    private static final String GLOSBE = "glosbe.com";
    private final Context context = RuntimeEnvironment.getApplication();
    private RealmWordHelper store;

    @Before
    public void setUp() {
        TestSupport.startClean();
        store = new RealmWordHelper(context);
        // Both lists are emptied and the pair set to en to vi, so every word starts unsaved and
        // its history key here is word|en_vi.
        store.deleteAllHistory();
        store.deleteAllFavorite();
        Util.saveToPrefs(context, "KEY_WORD_FROM", "en");
        Util.saveToPrefs(context, "KEY_WORD_TO", "vi");
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    // Views bound by ButterKnife take no further click (in any test) until the main looper runs again.
    private static void click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void search(MainActivity main, String word) {
        EditText input = main.findViewById(R.id.edit_input_search);
        // The text is set and the IME Done action fired on the field, the same path a keyboard's
        // Done key takes.
        input.setText(word);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    // Google's answer shows in tv_result_yandex, Yandex's in tv_result_google.
    private static void waitForResults(MainActivity main) {
        TestSupport.waitFor(() -> !text(main, R.id.tv_result_yandex).isEmpty()
                && !text(main, R.id.tv_result_google).isEmpty() && !text(main, R.id.tv_result_glosbe).isEmpty());
    }

    @Test
    public void typedTextIsTranslatedByEachServiceAndSavedToHistory() {
        MainActivity main = start();
        search(main, "good morning");
        waitForResults(main);

        assertEquals("[vi] morning good", text(main, R.id.tv_result_yandex));
        assertEquals("vi: doog gninrom", text(main, R.id.tv_result_google));
        assertTrue(text(main, R.id.tv_result_glosbe).contains("GOOD [vi]"));
        assertEquals(0, StubServer.requestCount("koreandict.naver.com"));
        // One successful search takes the Google counter from 0 to 1, shown against a limit of 15
        // and saved as "1".
        assertEquals("1/15/day", text(main, R.id.tv_max_num_translate_google));
        assertEquals("1", Util.getFromPrefs(context, "KEY_MAX_TRANSLATE_GOOGLE_A_DAY", ""));

        // The history entry is keyed word|pair and holds each service's answer.
        RealmHistoryModel saved = store.searchHistories("good morning|en_vi");
        assertEquals("good morning", saved.getWord());
        assertEquals("[vi] morning good", saved.getGoogleTranslate());
        assertEquals("vi: doog gninrom", saved.getYandexTranslate());
        assertTrue(saved.getGlosbeTranslate().contains("GOOD [vi]"));
    }

    // Taps the row of the flag popup that the last flag tap opened.
    private static void pickLanguage(int row) {
        // Robolectric keeps the latest popup window the app showed; the last flag tap is expected
        // to have opened it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView list = popup.getContentView().findViewById(R.id.rv_flag);
        // Idled so the RecyclerView lays out its rows; a row not laid out has no view holder and
        // the click below would throw.
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(popup.isShowing());
    }

    @Test
    public void flagPopupsPickLanguagesAndExchangeSwapsThem() {
        Util.saveToPrefs(context, "KEY_WORD_FROM", "zh");
        // The source is set to zh first; the build also gives the window focus after setup.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
        // the source side is fixed until a swap
        click(main, R.id.layout_logo_input);
        assertEquals(main.getString(R.string.string_show_only_language), ShadowToast.getTextOfLatestToast());

        click(main, R.id.layout_logo_output);
        // Row 4 of the target list is French here, and row 3 of the source list is English below.
        pickLanguage(4);
        assertEquals("fr", Util.getLanguageCodeTo(context));
        assertEquals("French", ((TextView) main.findViewById(R.id.tv_result_offline)).getHint().toString());

        search(main, "ni hao");
        waitForResults(main);
        click(main, R.id.layout_btn_exchange);
        assertEquals("fr", Util.getLanguageCodeFrom(context));
        assertEquals("zh", Util.getLanguageCodeTo(context));
        // Exchange swaps the codes and moves Yandex's answer into the box: "fr: in oah" is then
        // searched from fr to zh, and Yandex reverses each word of it into "zh: :rf ni hao".
        assertEquals("fr: in oah", text(main, R.id.edit_input_search));
        waitForResults(main);
        assertEquals("zh: :rf ni hao", text(main, R.id.tv_result_google));

        click(main, R.id.layout_logo_input);
        pickLanguage(3);
        assertEquals("en", Util.getLanguageCodeFrom(context));
        assertEquals("English", ((TextView) main.findViewById(R.id.edit_input_search)).getHint().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_speak_en).getVisibility());
    }

    @Test
    public void ownTranslationIsSavedToHistoryAsOneMoreSave() {
        MainActivity main = start();
        search(main, "cat");
        waitForResults(main);
        // The search count already stored for the word, so the save below is checked as exactly
        // one more.
        int saves = store.searchHistories("cat|en_vi").getCountSearch();

        EditText own = main.findViewById(R.id.edit_input_your_translate);
        own.setText("con meo");
        own.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
        RealmHistoryModel saved = store.searchHistories("cat|en_vi");
        assertEquals("con meo", saved.getYourTranslate());
        // The own translation is added to the stored entry, and the service answers already saved
        // stay.
        assertEquals("[vi] tac", saved.getGoogleTranslate());
        assertEquals(saves + 1, saved.getCountSearch());
    }

    @Test
    public void starAddsTheWordToFavouritesAndRemovesIt() {
        MainActivity main = start();
        ImageView star = main.findViewById(R.id.img_start);
        search(main, "dog");
        waitForResults(main);
        // Starred after the answers came, so the favourite holds them, e.g. Yandex's "vi: god".
        click(main, R.id.layout_btn_start_input);
        assertTrue(store.checkExistsFavorite("dog|en_vi"));
        assertEquals("vi: god", store.getFavorite().get(0).getYandexTranslate());
        // The star's drawable is checked by the resource it was made from.
        assertEquals(R.drawable.ic_star_on, shadowOf(star.getDrawable()).getCreatedFromResId());

        // searched again, the word is found starred
        search(main, "dog");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.ic_star_on, shadowOf(star.getDrawable()).getCreatedFromResId());
        // A second tap on a starred word removes it from favourites and turns the star off.
        click(main, R.id.layout_btn_start_input);
        assertFalse(store.checkExistsFavorite("dog|en_vi"));
        assertEquals(R.drawable.ic_star_off, shadowOf(star.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aWordInHistoryIsShownWithoutAnyRequest() {
        store.saveWordHistory(new TranslateModel("apple", "qua tao", "tao", "", "", "", "", "en_vi"));
        MainActivity main = start();
        search(main, "apple");
        shadowOf(Looper.getMainLooper()).idle();
        // placed as a live search places them: Yandex's answer in tv_result_google, Google's in tv_result_yandex
        assertEquals("tao", text(main, R.id.tv_result_google));
        assertEquals("qua tao", text(main, R.id.tv_result_yandex));

        // a word not in history goes out: only its requests reach the server
        search(main, "pear");
        waitForResults(main);
        // Exactly one request per host means the apple lookup sent none.
        assertEquals(1, StubServer.requestCount(GOOGLE));
        assertEquals(1, StubServer.requestCount(YANDEX));
        assertEquals(1, StubServer.requestCount(GLOSBE));
    }

    @Test
    public void offlineShowsTheNetworkMessage() {
        MainActivity main = start();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network stands for no connection; Google gets no request and its card
        // shows the network message.
        shadowOf(cm).setActiveNetworkInfo(null);
        search(main, "water");
        TestSupport.waitFor(() -> !text(main, R.id.tv_result_offline).isEmpty());
        assertEquals(main.getString(R.string.network_not_connect), text(main, R.id.tv_result_offline));
        assertEquals(0, StubServer.requestCount(GOOGLE));
        // Yandex and Glosbe are asked all the same: let them answer before the test ends
        TestSupport.waitFor(() -> !text(main, R.id.tv_result_google).isEmpty() && !text(main, R.id.tv_result_glosbe).isEmpty());
    }

    @Test
    public void serviceErrorsShowNoResultAndTheYandexKeyRotates() {
        // The Yandex key index starts at 3; the 401 answer moves it to 0, while the failed request
        // carried key 3.
        SharedPreferencesControl.setIndexKeyTranslate(context, 3);
        StubServer.failNext(GOOGLE, 500);
        // Google fails with 500 and Glosbe's request is dropped, so with Yandex failing too no
        // answer is shown, the counter stays 0 and nothing is saved.
        StubServer.dropNext(GLOSBE);
        StubServer.failNext(YANDEX, 401);
        MainActivity main = start();
        search(main, "tree");
        TestSupport.waitFor(() -> SharedPreferencesControl.getIndexKeyTranslate(context) == 0
                && StubServer.requestCount(GOOGLE) == 1 && StubServer.requestCount(GLOSBE) == 1);
        assertTrue(StubServer.lastRequest(YANDEX).contains("key=YOUR_TRANSLATE_API_KEY_3"));
        // the failures end the progress bar
        TestSupport.waitFor(() -> main.findViewById(R.id.pb_search).getVisibility() == View.GONE);
        assertEquals("", text(main, R.id.tv_result_google));
        assertEquals("", text(main, R.id.tv_result_yandex));
        assertEquals("0/15/day", text(main, R.id.tv_max_num_translate_google));
        assertNull(store.searchHistories("tree|en_vi"));

        // A 403 also moves the key on: the leaf request carries key 0, the index goes to 1, and
        // the next tree search uses key 1.
        StubServer.failNext(YANDEX, 403);
        search(main, "leaf");
        TestSupport.waitFor(() -> SharedPreferencesControl.getIndexKeyTranslate(context) == 1
                && !text(main, R.id.tv_result_yandex).isEmpty() && !text(main, R.id.tv_result_glosbe).isEmpty());
        assertTrue(StubServer.lastRequest(YANDEX).contains("key=YOUR_TRANSLATE_API_KEY_0"));
        search(main, "tree");
        waitForResults(main);
        assertTrue(StubServer.lastRequest(YANDEX).contains("key=YOUR_TRANSLATE_API_KEY_1"));
        assertEquals("1/15/day", text(main, R.id.tv_max_num_translate_google));
    }

    @Test
    public void pastFifteenADayResultsWaitBehindTheHintUntilTapped() {
        Util.saveToPrefs(context, "KEY_WORD_FROM", "vi");
        Util.saveToPrefs(context, "KEY_WORD_TO", "ko");
        // Both counters start at the limit of 15; the search takes each to 16, past it, so the
        // answers in the Yandex and Naver cards are held back behind the show-translate hint.
        Util.saveToPrefs(context, "KEY_MAX_TRANSLATE_GOOGLE_A_DAY", "15");
        Util.saveToPrefs(context, "KEY_MAX_TRANSLATE_NAVER_A_DAY", "15");
        MainActivity main = start();
        search(main, "xin chao");
        TestSupport.waitFor(() -> "16".equals(Util.getFromPrefs(context, "KEY_MAX_TRANSLATE_GOOGLE_A_DAY", ""))
                && "16".equals(Util.getFromPrefs(context, "KEY_MAX_TRANSLATE_NAVER_A_DAY", ""))
                && !text(main, R.id.tv_result_yandex).isEmpty() && !text(main, R.id.tv_result_glosbe).isEmpty());
        String hint = main.getString(R.string.btn_show_translate);
        TextView yandexCard = main.findViewById(R.id.tv_result_google);
        TextView naverCard = main.findViewById(R.id.tv_result_naver);
        assertEquals("", yandexCard.getText().toString());
        assertEquals(hint, yandexCard.getHint().toString());
        assertEquals("", naverCard.getText().toString());
        assertEquals(hint, naverCard.getHint().toString());
        assertEquals("16/15/day", text(main, R.id.tv_max_num_translate_naver));

        // Tapping each card's layout shows the answer held back for it.
        click(main, R.id.layout_result_google);
        click(main, R.id.layout_result_naver);
        assertEquals("ko: nix oahc", yandexCard.getText().toString());
        assertEquals("oahc nix (8)", naverCard.getText().toString());
    }
}
