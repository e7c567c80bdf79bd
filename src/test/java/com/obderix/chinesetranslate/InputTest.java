/*
 * Exercises the two other ways of filling the search box: the speech recognizer, reached through
 * its intent and a result handed back by the test, and the handwriting dialog, fed with touch
 * events on its drawing pad. Each test ends by waiting for the word to reach StubServer's Google
 * host, through assertSearched. The source language is set to Chinese, and the recognizer intent
 * and handwriting request are checked to carry it.
 */
package com.obderix.chinesetranslate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obderix.chinesetranslate.activity.MainActivity;
import com.obderix.chinesetranslate.common.Util;
import com.obderix.chinesetranslate.realm.RealmWordHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import stubserver.StubServer;

/** Voice and handwriting input on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class InputTest {
    private MainActivity main;
    private EditText input;

    @Before
    public void setUp() {
        // Starts clean with empty history, so each word is looked up afresh rather than taken from
        // an earlier save.
        TestSupport.startClean();
        new RealmWordHelper(RuntimeEnvironment.getApplication()).deleteAllHistory();
        Util.saveToPrefs(RuntimeEnvironment.getApplication(), "KEY_WORD_FROM", "zh");
        Util.saveToPrefs(RuntimeEnvironment.getApplication(), "KEY_WORD_TO", "en");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        input = main.findViewById(R.id.edit_input_search);
    }

    /** Waits until the box holds the text and the screen has asked Google for it. */
    private void assertSearched(String text) {
        TestSupport.waitFor(() -> text.equals(Uri.parse("http://x"
                + StubServer.lastRequest("translate.googleapis.com")).getQueryParameter("q")));
        assertEquals(text, input.getText().toString());
    }

    private void tap(View view) {
        // taps a frame apart: the click debouncing lets one through per frame
        shadowOf(Looper.getMainLooper()).idle();
        view.performClick();
    }

    @Test
    public void voiceInputIsRecognisedAndSearched() {
        tap(main.findViewById(R.id.layout_btn_voice_input));
        // Without RECORD_AUDIO the first tap asks for it; any activity that tap started is taken
        // off the queue, so the next read sees only the second tap's.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(main).getNextStartedActivity();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        tap(main.findViewById(R.id.layout_btn_voice_input));
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
        assertEquals("zh", asked.intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));

        // Two candidates come back; only the first, "你好 世界", is expected in the box.
        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("你好 世界", "你好")));
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, heard);
        assertSearched("你好 世界");
    }

    /** Draws one flat stroke at height y on the pad. */
    private static void stroke(View pad, int y) {
        // Four events per stroke: DOWN at i 0, MOVE at 1 and 2, UP at 3. The x index is capped at
        // 2, so UP repeats 220, and y climbs by i, so y 100 gives 100, 101, 102, 103; event times
        // are 0, 10, 20 and 30 ms.
        int[] xs = {20, 120, 220};
        for (int i = 0; i <= 3; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, action, xs[Math.min(i, 2)], y + i, 0));
        }
    }

    @Test
    public void handwritingCandidatesAreAppendedAndSearched() {
        input.setText("ab");
        tap(main.findViewById(R.id.layout_btn_hand_write));
        // Idled again so the dialog the tap opened is showing before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View pad = ((ViewGroup) dialog.findViewById(R.id.drawing_layout)).getChildAt(0);
        TextView first = dialog.findViewById(R.id.btn_result_a);
        TextView last = dialog.findViewById(R.id.btn_result_g);

        // a flat stroke: the server's first candidate is the one-stroke character
        stroke(pad, 100);
        // The last candidate button showing means the candidates have arrived.
        TestSupport.waitFor(() -> last.getVisibility() == View.VISIBLE);
        assertEquals("/request?itc=zh-t-i0-handwrit&app=translate", StubServer.lastRequest("inputtools.google.com"));
        assertEquals("一", first.getText().toString());
        tap(first);
        // A picked candidate is appended to the existing "ab" and searched, and the candidate row
        // is hidden again.
        assertSearched("ab一");
        assertEquals(View.GONE, last.getVisibility());

        // two flat strokes go as two strokes, not as one line joining them
        stroke(pad, 100);
        TestSupport.waitFor(() -> "一".equals(first.getText().toString()));
        stroke(pad, 300);
        TestSupport.waitFor(() -> "二".equals(first.getText().toString()));

        // Back removes the last character, "ab一" to "ab", and space appends one; each change is
        // searched again.
        tap(dialog.findViewById(R.id.btn_back));
        assertSearched("ab");
        tap(dialog.findViewById(R.id.btn_space));
        assertSearched("ab ");
        tap(dialog.findViewById(R.id.btn_close));
        assertFalse(dialog.isShowing());
    }
}
