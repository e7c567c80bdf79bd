/*
 * Drives the main screen's speak buttons and checks where each sound comes from: a file fetched
 * from the StubServer audio host into the cache folder and played by a MediaPlayer, a replay of a
 * player already made, or the device TextToSpeech engine. setUp clears shared state with
 * TestSupport.startClean, records every created ShadowMediaPlayer in creation order, and sets the
 * language pair before building the activity. click, assertPlays and playerOf then tap, wait for a
 * given player to start and find a player by file. Request counts on the audio host show whether a
 * word was fetched or served from the cache.
 */
package com.obderix.chinesetranslate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.obderix.chinesetranslate.activity.MainActivity;
import com.obderix.chinesetranslate.common.Util;
import com.obderix.chinesetranslate.common.UtilStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer;

/** Speak buttons of the main screen: audio server (UK/US), its cache, the device TTS fallback, word limits. */
@RunWith(RobolectricTestRunner.class)
public class SpeakTest {
    /**
     * Host key passed to StubServer.lastRequest and requestCount, so only audio fetches are
     * counted.
     */
    private static final String AUDIO = StubServer.AUDIO_HOST;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled by the create listener in setUp; the n-th player made is at index n - 1, which
     * assertPlays relies on.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private MainActivity main;
    private EditText input;

    @Before
    public void setUp() {
        TestSupport.startClean();
        // Gives every data source a 1000 ms length and no preparation delay, so the shadow players
        // can prepare and start any cached file at once.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Saved before the activity is built; the card test later expects the translation to be
        // spoken in Chinese, the target set here.
        Util.saveToPrefs(context, "KEY_WORD_FROM", "en");
        Util.saveToPrefs(context, "KEY_WORD_TO", "zh");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        input = main.findViewById(R.id.edit_input_search);
    }

    private void click(int id, String text) {
        // taps a frame apart: the click debouncing lets one through per frame
        shadowOf(Looper.getMainLooper()).idle();
        input.setText(text);
        main.findViewById(id).performClick();
    }

    /** The file of the audio cache folder. */
    private File audio(String file) {
        // Same storage call and arguments each time, so the path compares equal to the data source
        // a player was given.
        return new File(UtilStorage.getStorageDirByMinFreeSpace(context, ".sampledictionary", 1, true), file);
    }

    /** Waits for the n-th player to play the given file of the cache folder. */
    private ShadowMediaPlayer assertPlays(int n, String file) {
        // Needs exactly n players, so an extra player keeps this waiting until the 15 s timeout
        // and the test fails.
        TestSupport.waitFor(() -> players.size() == n && players.get(n - 1).getState() == State.STARTED);
        File audio = audio(file);
        // A non-empty file shows the download was saved to the cache folder.
        assertTrue(audio.length() > 0);
        assertEquals(DataSource.toDataSource(audio.getAbsolutePath()), players.get(n - 1).getDataSource());
        return players.get(n - 1);
    }

    @Test
    public void speakButtonsFetchUkAndUsAudioThenPlayFromCache() {
        click(R.id.btn_speak_input_uk, "Hello World");
        ShadowMediaPlayer uk = assertPlays(1, "en/uk/hello_world.mp3");
        // "Hello World" becomes hello_world.mp3, the same name in the request path and in the
        // cache folder under en/uk.
        assertEquals("/data/app/dictionary/en/uk/hello_world.mp3", StubServer.lastRequest(AUDIO));

        click(R.id.btn_speak_input_us, "Hello World");
        assertPlays(2, "en/us/hello_world.mp3");
        assertEquals("/data/app/dictionary/en/us/hello_world.mp3", StubServer.lastRequest(AUDIO));
        // Starting the US player leaves the UK one paused, not stopped, so it can be restarted
        // later.
        assertEquals(State.PAUSED, uk.getState());

        // plain "en" is not Locale.US, yet shares the US folder: the saved file plays unfetched
        click(R.id.btn_speak_input, "Hello World");
        // A third player is made for the US file, but the request count checked below stays at 2.
        assertPlays(3, "en/us/hello_world.mp3");
        // the same text and accent again replays the prepared player
        click(R.id.btn_speak_input_uk, "Hello World");
        TestSupport.waitFor(() -> uk.getState() == State.STARTED);
        // No new player and still two fetches, one per accent.
        assertEquals(3, players.size());
        assertEquals(2, StubServer.requestCount(AUDIO));

        // a result card's button speaks the translation in the target language: the English
        // audio server has no such word, so the device speaks it
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINESE);
        // The Done action runs a search, which fills the result card whose button is tapped next.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TestSupport.waitFor(() -> ((TextView) main.findViewById(R.id.tv_result_yandex)).length() > 0);
        main.findViewById(R.id.btn_speak_output_yandex).performClick();
        TestSupport.waitFor(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
        // A US fetch was still tried for the translated text before the device engine took over.
        assertTrue(StubServer.lastRequest(AUDIO).startsWith("/data/app/dictionary/en/us/"));
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The test delivers SUCCESS to the init listener itself; the spoken text is checked only
        // after that.
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("[zh] World Hello", engine.getLastSpokenText());
        assertEquals(Locale.CHINESE, engine.getCurrentLanguage());
        // The device engine spoke, so no player was made for the translation.
        assertEquals(3, players.size());
    }

    /** The player made for the file of the cache folder, or null. */
    private ShadowMediaPlayer playerOf(String file) {
        for (ShadowMediaPlayer player : players) {
            if (DataSource.toDataSource(audio(file).getAbsolutePath()).equals(player.getDataSource())) {
                return player;
            }
        }
        return null;
    }

    @Test
    public void aWordTappedBeforeTheLastOneArrivedPlaysAndEachIsCachedUnderItsOwn() {
        click(R.id.btn_speak_input_uk, "Hello");
        // The next tap skips click's looper idle, so it lands while "Hello" is still being
        // fetched; clicks are re-enabled by hand to let it through.
        TestSupport.enableClicks();
        input.setText("World");
        main.findViewById(R.id.btn_speak_input_uk).performClick();
        TestSupport.waitFor(() -> playerOf("en/uk/hello.mp3") != null && playerOf("en/uk/world.mp3") != null
                && playerOf("en/uk/hello.mp3").getState() != State.PREPARING && playerOf("en/uk/world.mp3").getState() != State.PREPARING);
        // Only the word tapped last starts; the earlier one ends up prepared but silent.
        assertEquals(State.STARTED, playerOf("en/uk/world.mp3").getState());
        assertEquals(State.PREPARED, playerOf("en/uk/hello.mp3").getState());

        click(R.id.btn_speak_input_uk, "Hello");
        TestSupport.waitFor(() -> playerOf("en/uk/hello.mp3").getState() == State.STARTED);
        // Replaying "Hello" uses its cached file: still one request per word.
        assertEquals(2, StubServer.requestCount(AUDIO));
    }

    @Test
    public void failedDownloadOrNoNetworkFallsBackToDeviceSpeech() {
        // Without this availability the engine would not take Locale.UK.
        ShadowTextToSpeech.addLanguageAvailability(Locale.UK);
        // the English audio server has no Chinese word
        click(R.id.btn_speak_input_uk, "你好");
        TestSupport.waitFor(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("你好", engine.getLastSpokenText());
        assertEquals(Locale.UK, engine.getCurrentLanguage());

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network: the tap below goes straight to the device engine.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(R.id.btn_speak_input_uk, "Good night");
        TestSupport.waitFor(() -> "Good night".equals(engine.getLastSpokenText()));
        // Still only the failed Chinese fetch; no player was ever made.
        assertEquals(1, StubServer.requestCount(AUDIO));
        assertTrue(players.isEmpty());
    }

    @Test
    public void blankAndOverlongTextTakeTheirErrorPaths() {
        // over 500 letters but within the engine's limit: not fetched, the device speaks it
        ShadowTextToSpeech.addLanguageAvailability(Locale.UK);
        // 600 letters: over the 500 the fetch path takes, under the engine's input limit.
        String longWord = new String(new char[600]).replace('\0', 'a');
        click(R.id.btn_speak_input_uk, longWord);
        TestSupport.waitFor(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(longWord, engine.getLastSpokenText());

        // Whitespace only counts as blank and shows a toast.
        click(R.id.btn_speak_input_uk, "   ");
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Nothing to read, please enter a word", ShadowToast.getTextOfLatestToast());

        int limit = TextToSpeech.getMaxSpeechInputLength();
        // One letter over TextToSpeech.getMaxSpeechInputLength(), so neither the server nor the
        // engine is used.
        click(R.id.btn_speak_input_us, new String(new char[limit + 1]).replace('\0', 'b'));
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Out of Word Limit"));
        // Across the whole test nothing was fetched and the engine last spoke the 600 letters.
        assertEquals(0, StubServer.requestCount(AUDIO));
        assertEquals(longWord, engine.getLastSpokenText());
        assertTrue(players.isEmpty());
    }
}
