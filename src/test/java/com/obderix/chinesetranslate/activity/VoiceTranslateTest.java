package com.obderix.chinesetranslate.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obderix.chinesetranslate.R;
import com.obderix.chinesetranslate.TestSupport;
import com.obderix.chinesetranslate.common.SharedPreferencesControl;
import com.obderix.chinesetranslate.common.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import stubserver.StubServer;

/** Voice translate screen: recognise on one panel, translate into the other, speak; pickers, rotate, speech switch. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTranslateTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<VoiceTranslateActivity> controller;
    private VoiceTranslateActivity voice;

    @Before
    public void setUp() {
        TestSupport.startClean();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Util.saveToPrefs(context, "KEY_WORD_FROM", "zh");
        Util.saveToPrefs(context, "KEY_WORD_TO", "en");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        controller = Robolectric.buildActivity(VoiceTranslateActivity.class).setup();
        voice = controller.get();
    }

    /** Taps the view the click handler is bound to (the microphone's or flag's frame). */
    private void tap(int id) {
        shadowOf(Looper.getMainLooper()).idle();
        voice.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The panel's recogniser reports a voice level, then the words heard. */
    private void hear(String recogniser, String words) {
        ShadowSpeechRecognizer shadow = shadowOf((SpeechRecognizer) ReflectionHelpers.getField(voice, recogniser));
        shadow.triggerOnRmsChanged(6f);
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList(words)));
        shadow.triggerOnResults(results);
    }

    private String shown(int id) {
        return ((TextView) voice.findViewById(id)).getText().toString();
    }

    private void assertTranslated(String text, String from, String to) {
        TestSupport.waitFor(() -> text.equals(lastTranslation().getQueryParameter("q")));
        assertEquals(from + ">" + to, lastTranslation().getQueryParameter("sl") + ">" + lastTranslation().getQueryParameter("tl"));
    }

    private static Uri lastTranslation() {
        return Uri.parse("http://x" + StubServer.lastRequest("translate.googleapis.com"));
    }

    @Test
    public void speechOnOnePanelIsTranslatedIntoTheOtherAndSpoken() {
        tap(R.id.layout_voice_b);
        hear("speechRecognizerB", "你好 世界");
        assertEquals("你好 世界", shown(R.id.tv_result_b));
        assertTranslated("你好 世界", "zh", "en");
        TestSupport.waitFor(() -> shown(R.id.tv_result_a).equals("[en] 世界 你好"));
        // spoken in the target language: English audio from the US folder
        TestSupport.waitFor(() -> StubServer.requestCount(StubServer.AUDIO_HOST) == 1);
        assertTrue(StubServer.lastRequest(StubServer.AUDIO_HOST).startsWith("/data/app/dictionary/en/us/"));

        tap(R.id.img_speak_on);
        tap(R.id.layout_voice_a);
        hear("speechRecognizerA", "good day");
        assertTranslated("good day", "en", "zh");
        TestSupport.waitFor(() -> shown(R.id.tv_result_b).equals("[zh] day good"));

        // recognisers that reported a voice level pass the 5 s check; speech off: nothing more spoken
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(SharedPreferencesControl.isSpeakerError(voice));
        assertNull(shadowOf(voice).getNextStartedActivity());
        assertEquals(1, StubServer.requestCount(StubServer.AUDIO_HOST));
    }

    @Test
    public void silentRecogniserFallsBackToTheSystemRecogniser() {
        tap(R.id.layout_voice_a);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(SharedPreferencesControl.isSpeakerError(voice));
        IntentForResult asked = shadowOf(voice).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
        assertEquals("en", asked.intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        // the tap started listening twice, yet the system recogniser opens once
        assertNull(shadowOf(voice).getNextStartedActivityForResult());
        Intent data = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Collections.singletonList("thank you")));
        shadowOf(voice).receiveResult(asked.intent, Activity.RESULT_OK, data);
        assertEquals("thank you", shown(R.id.tv_result_a));
        assertTranslated("thank you", "en", "zh");
    }

    /** Opens the flag popup and picks the language with that code. */
    private void pick(int flag, String code) {
        tap(flag);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup list = popup.getContentView().findViewById(R.id.rv_flag);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.tv_language_id)).getText().toString().equals(code)) {
                list.getChildAt(i).performClick();
            }
        }
        assertFalse(popup.isShowing());
    }

    @Test
    public void pickersRotateAndSpeechSwitchWorkAndPersist() {
        controller.windowFocusChanged(true);
        // a tap on a row whose place is unknown until the next layout after a data change does nothing
        tap(R.id.layout_logo_a);
        PopupWindow first = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView rows = first.getContentView().findViewById(R.id.rv_flag);
        rows.getAdapter().notifyDataSetChanged();
        rows.getChildAt(0).performClick();
        assertTrue(first.isShowing());
        first.dismiss();

        pick(R.id.layout_logo_a, "fr");
        assertEquals("fr", Util.getLanguageCodeTo(context));
        assertEquals("French", shown(R.id.tv_language_name_a));
        pick(R.id.layout_logo_b, "de");
        assertEquals("de", Util.getLanguageCodeFrom(context));
        assertEquals("German", shown(R.id.tv_language_name_b));

        View rotate = voice.findViewById(R.id.layout_rotate);
        tap(R.id.img_rotate);
        assertEquals(180f, rotate.getRotation(), 0f);
        tap(R.id.img_rotate);
        assertEquals(0f, rotate.getRotation(), 0f);

        tap(R.id.img_speak_on);
        assertFalse(SharedPreferencesControl.isSpeakVoicTranslate(context));
        voice = Robolectric.buildActivity(VoiceTranslateActivity.class).setup().get();
        assertEquals(View.VISIBLE, voice.findViewById(R.id.img_speak_off).getVisibility());
        tap(R.id.img_speak_off);
        assertEquals(View.VISIBLE, voice.findViewById(R.id.img_speak_on).getVisibility());
        assertTrue(SharedPreferencesControl.isSpeakVoicTranslate(context));
    }
}
