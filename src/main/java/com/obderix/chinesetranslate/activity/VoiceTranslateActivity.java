/*
 * Runs a two-panel spoken translation screen: panel B listens in the source (from) language, panel
 * A listens in the target (to) language, and what one side says is translated and shown on the
 * other side, where it can also be spoken aloud. Speech is captured by an in-app SpeechRecognizer
 * for each panel. The system recognizer activity is used instead after a failure, on old Android
 * versions or when a stored error flag is set, and its result returns through onActivityResult.
 * Recognized text goes through showResultsA or showResultsB to the TranslatePresenter, and the
 * translation comes back in showMeanWordByGoogleFinish, where the static isBInput flag picks the
 * target panel. Both panels share one Handler for 5 second no-audio checks, the stored speak and
 * speaker-error preferences, and the from/to language codes that the flag popup rewrites.
 */
package com.obderix.chinesetranslate.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obderix.chinesetranslate.R;
import com.obderix.chinesetranslate.adapter.FlagAdapter;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.obderix.chinesetranslate.animation.RotateAnimator;
import com.obderix.chinesetranslate.base.BaseActivity;
import com.obderix.chinesetranslate.common.Def;
import com.obderix.chinesetranslate.common.SharedPreferencesControl;
import com.obderix.chinesetranslate.common.Util;
import com.obderix.chinesetranslate.common.UtilNetwork;
import com.obderix.chinesetranslate.common.UtilRandom;
import com.obderix.chinesetranslate.common.sound.GVoiceTTS;
import com.obderix.chinesetranslate.entities.LanguageModel;
import com.obderix.chinesetranslate.entities.TranslateModel;
import com.obderix.chinesetranslate.mvp.presenter.TranslatePresenter;
import com.obderix.chinesetranslate.mvp.view.TranslateView;
import com.obderix.speechrecognitionview.RecognitionProgressView;
import com.obderix.speechrecognitionview.adapters.RecognitionListenerAdapter;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static android.Manifest.permission.RECORD_AUDIO;

/**
 * Implements TranslateView so the presenter can hand translations and errors back to the panels.
 */
public class VoiceTranslateActivity extends BaseActivity implements TranslateView{

    @BindView(R.id.recognition_view_a)
    RecognitionProgressView recognitionProgressViewA;
    @BindView(R.id.layout_rotate)
    LinearLayout layoutRotate;
    @BindView(R.id.img_rotate)
    ImageView imgRotate;
    @BindView(R.id.tv_language_name_a)
    TextView tvLanguageNameA;
    @BindView(R.id.img_icon_a)
    ImageView imgLogoA;
    @BindView(R.id.img_icon_voice_a)
    ImageView imgVoiceA;
    @BindView(R.id.img_icon_b)
    ImageView imgLogoB;
    @BindView(R.id.tv_language_name_b)
    TextView tvLanguageNameB;
    @BindView(R.id.recognition_view_b)
    RecognitionProgressView recognitionProgressViewB;
    @BindView(R.id.img_icon_voice_b)
    ImageView imgVoiceB;
    @BindView(R.id.img_speak_on)
    ImageView imgSpeakOn;
    @BindView(R.id.img_speak_off)
    ImageView imgSpeakOff;
    @BindView(R.id.img_icon_voicing_a)
    ImageView imgVoicingA;
    @BindView(R.id.img_icon_voicing_b)
    ImageView imgVoicingB;
    @BindView(R.id.tv_result_a)
    TextView tvResultA;
    @BindView(R.id.tv_result_b)
    TextView tvResultB;

    /**
     * Drawable ids of the source (from) and target (to) flags. Panel B shows the source flag and
     * panel A the target flag, and setFlag keeps these in step with the images so the popup can
     * replace one side and pass the other through unchanged.
     */
    private int resourceInput, resourceOutput;
    /**
     * Display names matching resourceInput and resourceOutput, kept in step by setNameFlag.
     */
    private String nameFlagInput, nameFlagOutput;
    /**
     * Every language from the resource arrays, in resource order; it backs the popup list and is
     * rebuilt there if still null.
     */
    private List<LanguageModel> languageModels;
    /**
     * True when panel B was the last to speak. Translation results, network errors and system
     * recognizer results are routed by it. Because it is static, its value outlives this activity
     * instance and is shared by any other instance in the same process.
     */
    private static boolean isBInput;
    /**
     * Screen positions of the two flags, used as popup anchors.
     */
    private Point pointLogoA, pointLogoB;
    /**
     * One recognizer per panel, so each can listen with its own language intent and listener.
     */
    private SpeechRecognizer speechRecognizerA, speechRecognizerB;
    private static final int REQUEST_RECORD_AUDIO_PERMISSION_CODE = 1;
    /**
     * One speaker per panel; speakTextA and speakTextB stop the other one before playing, so one
     * panel's speech cuts off the other's.
     */
    private GVoiceTTS ttsA, ttsB;
    private TranslatePresenter translatePresenter;
    /**
     * Each flag is set to true by the first audio level callback of its panel and is never reset
     * here. Once a panel has heard audio, its later starts schedule no 5 second check.
     */
    boolean isSuccessVoiceA = false, isSuccessVoiceB = false;
    /**
     * Request code for the system recognizer activity. Both panels use it, and onActivityResult
     * tells them apart by isBInput.
     */
    public final int SPEECH_RECOGNITION_CODE = 1111;
    /**
     * Runs the 5 second checks; each panel has one pending check at most, and none outlives the
     * screen.
     */
    private final Handler handler = new Handler();
    /**
     * Fixed instances, so removeCallbacks can find and drop an earlier post of the same check.
     */
    private final Runnable handleErrorA = new HandleErrorA(), handleErrorB = new HandleErrorB();


    /**
     * Builds the explicit intent that other screens use to open this activity.
     */
    public static Intent getIntent(Context context) {
        return new Intent(context, VoiceTranslateActivity.class);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_voice_translate);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.string_voice_translate);
    }

    @Override
    protected void initViews() {
        // Binding must happen first: every BindView field stays null until it runs, and the calls
        // below use them.
        ButterKnife.bind(this);

        translatePresenter = new TranslatePresenter(this, this);
        ttsA = new GVoiceTTS(this);
        ttsB = new GVoiceTTS(this);

        // Fills languageModels and the current from/to flag and name fields, which setFlag and
        // setNameFlag then push into the views.
        initDataLanguage();
        setFlag(resourceInput, resourceOutput);
        setNameFlag(nameFlagInput, nameFlagOutput);

        // Five bar colours, and below them five matching maximum bar heights in dp, paired index
        // by index. Both progress views share the same two arrays.
        int[] colors = {
                ContextCompat.getColor(this, R.color.color1),
                ContextCompat.getColor(this, R.color.color2),
                ContextCompat.getColor(this, R.color.color3),
                ContextCompat.getColor(this, R.color.color4),
                ContextCompat.getColor(this, R.color.color5)
        };

        int[] heights = new int[]{20, 24, 18, 23, 16};

        // Each panel owns a recognizer created with this activity as context; both are destroyed
        // in onDestroy.
        speechRecognizerA = SpeechRecognizer.createSpeechRecognizer(this);
        speechRecognizerB = SpeechRecognizer.createSpeechRecognizer(this);

        recognitionProgressViewA.setSpeechRecognizer(speechRecognizerA);
        // Panel A's listener: any audio level marks the microphone as working, and the final
        // results pass the top candidate to showResultsA.
        recognitionProgressViewA.setRecognitionListener(new RecognitionListenerAdapter() {
            @Override
            public void onRmsChanged(float rmsdB) {
                super.onRmsChanged(rmsdB);
                // The pending 5 second check reads this flag when it runs, so setting it here
                // turns that check into a no-op.
                isSuccessVoiceA = true;
            }
            @Override
            public void onResults(Bundle results) {
                // Index 0 is the recognizer's best match, so the list must hold at least one
                // entry.
                ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                showResultsA(matches.get(0));
            }

            @Override
            public void onBeginningOfSpeech() {
                super.onBeginningOfSpeech();
            }
        });
        recognitionProgressViewA.setColors(colors);
        recognitionProgressViewA.setBarMaxHeightsInDp(heights);
        recognitionProgressViewA.setCircleRadiusInDp(2);
        recognitionProgressViewA.setSpacingInDp(2);
        recognitionProgressViewA.setIdleStateAmplitudeInDp(2);
        recognitionProgressViewA.setRotationRadiusInDp(10);
        recognitionProgressViewA.play();

        recognitionProgressViewB.setSpeechRecognizer(speechRecognizerB);
        // Panel B mirrors panel A, except that it has no onBeginningOfSpeech override and feeds
        // showResultsB.
        recognitionProgressViewB.setRecognitionListener(new RecognitionListenerAdapter() {
                                                            @Override
                                                            public void onRmsChanged(float rmsdB) {
                                                                super.onRmsChanged(rmsdB);
                                                                isSuccessVoiceB = true;
                                                            }

                                                            @Override
                                                            public void onResults(Bundle results) {
                                                                ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                                                                showResultsB(matches.get(0));
                                                            }
                                                        }
        );
        recognitionProgressViewB.setColors(colors);
        recognitionProgressViewB.setBarMaxHeightsInDp(heights);
        recognitionProgressViewB.setCircleRadiusInDp(2);
        recognitionProgressViewB.setSpacingInDp(2);
        recognitionProgressViewB.setIdleStateAmplitudeInDp(2);
        recognitionProgressViewB.setRotationRadiusInDp(10);
        recognitionProgressViewB.play();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SPEECH_RECOGNITION_CODE: {
                if (resultCode == RESULT_OK && null != data) {
                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    String wordSearchByVoice = result.get(0);
                    if (!TextUtils.isEmpty(wordSearchByVoice)) {
                        if (isBInput) {
                            showResultsB(wordSearchByVoice);
                        } else {
                            showResultsA(wordSearchByVoice);
                        }
                    }
                }
                break;
            }

        }
    }

    @Override
    protected void setListeners(@Nullable Bundle savedInstanceState) {

    }

    @Override
    protected void bind() {
        if (SharedPreferencesControl.isSpeakVoicTranslate(this)) {
            imgSpeakOff.setVisibility(View.GONE);
            imgSpeakOn.setVisibility(View.VISIBLE);
        } else {
            imgSpeakOff.setVisibility(View.VISIBLE);
            imgSpeakOn.setVisibility(View.GONE);
        }
    }

    @Override
    protected AdView setAdModView() {
        return null;
    }

    @Override
    public void finish() {
        super.finish();
        if (UtilRandom.random(0, 9) > 4) {
            showAdModFullScreen();
        }
    }

    /**
     * Caches the on-screen positions of both flags once layout has happened. Until the first focus
     * change, pointLogoA and pointLogoB stay null and the flag clicks do nothing.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        int location[] = new int[2];
        int location2[] = new int[2];
        imgLogoA.getLocationOnScreen(location);
        imgLogoB.getLocationOnScreen(location2);
        pointLogoA = new Point();
        pointLogoA.x = location[0];
        pointLogoA.y = location[1];
        pointLogoB = new Point();
        pointLogoB.x = location2[0];
        pointLogoB.y = location2[1];
    }

    /**
     * Pending 5 second checks are dropped, then each recognizer is cancelled, stopped and
     * destroyed. Any exception is swallowed so that presenter detach and super.onDestroy still run.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        try{
            if (speechRecognizerA != null) {
                speechRecognizerA.cancel();
                speechRecognizerA.stopListening();
                speechRecognizerA.destroy();
            }

            if (speechRecognizerB != null) {
                speechRecognizerB.cancel();
                speechRecognizerB.stopListening();
                speechRecognizerB.destroy();
            }
        }catch (Exception e){

        }

        if (translatePresenter != null) {
            translatePresenter.onDetach();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case android.R.id.home: {
                finish();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        if (ttsA != null) {
            ttsA.stopPlaying();
        }
        if (ttsB != null) {
            ttsB.stopPlaying();
        }
        super.onStop();
    }

    /**
     * Speaks a translation on panel A's speaker after silencing panel B's; language is a code
     * turned into a Locale, and 1f is passed as the fixed third argument.
     */
    private void speakTextA(String text, String language) {
        if (ttsB.isPlaying()) {
            ttsB.stopPlaying();
        }
        ttsA.speakText(text, new Locale(language), 1f);
    }

    /**
     * Panel B's counterpart, silencing panel A first.
     */
    private void speakTextB(String text, String language) {
        if (ttsA.isPlaying()) {
            ttsA.stopPlaying();
        }
        ttsB.speakText(text, new Locale(language), 1f);
    }

    /**
     * Builds the free-form recognition intent for panel A, which listens in the target (to)
     * language shown on its flag. The same intent serves both the in-app recognizer and the system
     * recognizer activity.
     */
    private Intent getIntentStartVoiceA() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, this.getPackageName());
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, Util.getLanguageCodeTo(VoiceTranslateActivity.this));
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Util.getLanguageCodeTo(VoiceTranslateActivity.this));
        return intent;
    }

    /**
     * Starts in-app recognition. If no audio level has been seen yet, a check is scheduled 5
     * seconds later that falls back to the system recognizer activity; a repeated start moves
     * that check instead of adding another.
     */
    final void startRecognitionA() {
        speechRecognizerA.startListening(
                getIntentStartVoiceA()
        );
        if (!isSuccessVoiceA) {
            handler.removeCallbacks(handleErrorA);
            handler.postDelayed(handleErrorA, 5000);
        }
    }

    /**
     * Handles text heard on panel A. It shows the text, marks A as the input side and requests a
     * translation from the to language into the from language, the reverse of panel B. The
     * progress view is stopped and replayed, then the listening icon and bars fade out while the
     * mic icon and result text fade in over 600 ms.
     */
    private void showResultsA(String results) {
        tvResultA.setText(results);
        // Must be set before the translation returns, since showMeanWordByGoogleFinish uses it to
        // pick the output panel.
        isBInput = false;
        autoTranslate(results, Util.getLanguageCodeTo(this), Util.getLanguageCodeFrom(this));
        recognitionProgressViewA.stop();
        recognitionProgressViewA.play();
        YoYo.with(Techniques.FadeOut).duration(600).playOn(imgVoicingA);
        YoYo.with(Techniques.FadeIn).duration(600).playOn(imgVoiceA);
        YoYo.with(Techniques.FadeOut).duration(600).playOn(recognitionProgressViewA);
        YoYo.with(Techniques.FadeIn).duration(600).playOn(tvResultA);
    }

    /**
     * Panel B listens in the from language, matching the source flag it shows.
     */
    private Intent getIntentStartVoiceB() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, this.getPackageName());
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, Util.getLanguageCodeFrom(VoiceTranslateActivity.this));
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Util.getLanguageCodeFrom(VoiceTranslateActivity.this));
        return intent;
    }

    /**
     * Same as startRecognitionA for panel B, with its own pending check, handleErrorB.
     */
    final void startRecognitionB() {
        speechRecognizerB.startListening(
                getIntentStartVoiceB()
        );
        if (!isSuccessVoiceB) {
            handler.removeCallbacks(handleErrorB);
            handler.postDelayed(handleErrorB, 5000);
        }
    }

    /**
     * Mirror of showResultsA: text heard on B is translated from the from language into the to
     * language, and isBInput becomes true so the result lands on panel A.
     */
    private void showResultsB(String results) {
        tvResultB.setText(results);
        isBInput = true;
        autoTranslate(results, Util.getLanguageCodeFrom(this), Util.getLanguageCodeTo(this));
        recognitionProgressViewB.stop();
        recognitionProgressViewB.play();
        YoYo.with(Techniques.FadeOut).duration(600).playOn(imgVoicingB);
        YoYo.with(Techniques.FadeIn).duration(600).playOn(imgVoiceB);
        YoYo.with(Techniques.FadeOut).duration(600).playOn(recognitionProgressViewB);
        YoYo.with(Techniques.FadeIn).duration(600).playOn(tvResultB);
    }

    /**
     * When Android says a rationale should be shown, only a toast appears and no request is made;
     * otherwise the system permission dialog opens. Either way the recognition that led here is
     * not started, so the user taps again after granting.
     */
    private void requestPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                RECORD_AUDIO)) {
            Toast.makeText(VoiceTranslateActivity.this, "Requires RECORD_AUDIO permission",
                    Toast.LENGTH_SHORT).show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{RECORD_AUDIO},
                    REQUEST_RECORD_AUDIO_PERMISSION_CODE);
        }
    }

    @OnClick(R.id.img_icon_a)
    void OnClickLogoA() {
        if (pointLogoB != null) {
            showPopup(VoiceTranslateActivity.this, pointLogoB, Def.MODE_OUTPUT);
        }
    }

    @OnClick(R.id.img_icon_b)
    void OnClickLogoB() {
        if (pointLogoA != null) {
            showPopup(VoiceTranslateActivity.this, pointLogoA, Def.MODE_INPUT);
        }
    }

    @OnClick(R.id.img_icon_voice_a)
    void OnClickVoiceA() {
        if (UtilNetwork.isConnected(this)) {
            if (speechRecognizerB != null) {
                speechRecognizerB.cancel();
                YoYo.with(Techniques.FadeOut).duration(600).playOn(imgVoicingB);
                YoYo.with(Techniques.FadeIn).duration(600).playOn(imgVoiceB);
            }

            if (ContextCompat.checkSelfPermission(this,
                    RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                requestPermission();
            } else {
                // Set before either recognition path, so onActivityResult and the translation
                // callback route to panel A.
                isBInput = false;
                YoYo.with(Techniques.FadeOut).duration(600).playOn(imgVoiceA);
                YoYo.with(Techniques.FadeIn).duration(600).playOn(imgVoicingA);
                YoYo.with(Techniques.FadeOut).duration(600).playOn(tvResultA);
                YoYo.with(Techniques.FadeIn).duration(600).playOn(recognitionProgressViewA);

                if (SharedPreferencesControl.isSpeakerError(this)) {
                    startSpeechToTextA();
                } else {
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                        startSpeechToTextA();
                    } else {
                        // Recognition is started immediately and again 50 ms later; the second
                        // call moves the 5 second error check.
                        startRecognitionA();
                        recognitionProgressViewA.postDelayed(
                                () -> startRecognitionA(), 50
                        );
                    }
                }
            }
        } else {
            showToast(getString(R.string.network_not_connect));
        }
    }

    @OnClick(R.id.img_icon_voice_b)
    void OnClickVoiceB() {
        if (UtilNetwork.isConnected(this)) {
            if (speechRecognizerA != null) {
                speechRecognizerA.cancel();
                YoYo.with(Techniques.FadeOut).duration(600).playOn(imgVoicingA);
                YoYo.with(Techniques.FadeIn).duration(600).playOn(imgVoiceA);
            }

            if (ContextCompat.checkSelfPermission(this,
                    RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                requestPermission();
            } else {
                isBInput = true;
                YoYo.with(Techniques.FadeOut).duration(600).playOn(imgVoiceB);
                YoYo.with(Techniques.FadeIn).duration(600).playOn(imgVoicingB);
                YoYo.with(Techniques.FadeOut).duration(600).playOn(tvResultB);
                YoYo.with(Techniques.FadeIn).duration(600).playOn(recognitionProgressViewB);

                if (SharedPreferencesControl.isSpeakerError(this)) {
                    startSpeechToTextB();
                } else {
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                        startSpeechToTextB();
                    } else {
                        startRecognitionB();
                        recognitionProgressViewB.postDelayed(
                                () -> startRecognitionB(), 50
                        );
                    }
                }
            }
        } else {
            showToast(getString(R.string.network_not_connect));
        }
    }

    @OnClick(R.id.layout_rotate)
    void OnClickRotate() {
        YoYo.with(new RotateAnimator()).duration(600).playOn(imgRotate);
        RotateAnimation rotate = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        layoutRotate.startAnimation(rotate);

        // A rotation of exactly 180 goes back to 0; any other value goes to 180.
        if (layoutRotate.getRotation() == 180) {
            layoutRotate.setRotation(0);
        } else {
            layoutRotate.setRotation(180);
        }
    }

    @OnClick(R.id.img_speak_on)
    void OnClickSpeakOn() {
        YoYo.with(Techniques.FadeOut).duration(600).playOn(imgSpeakOn);
        YoYo.with(Techniques.FadeIn).duration(600).playOn(imgSpeakOff);
        imgSpeakOff.setVisibility(View.VISIBLE);
        imgSpeakOn.setVisibility(View.GONE);
        SharedPreferencesControl.setSpeakVoiceTranslate(this, false);
    }

    @OnClick(R.id.img_speak_off)
    void OnClickSpeakOff() {
        YoYo.with(Techniques.FadeOut).duration(600).playOn(imgSpeakOff);
        YoYo.with(Techniques.FadeIn).duration(600).playOn(imgSpeakOn);
        imgSpeakOff.setVisibility(View.GONE);
        imgSpeakOn.setVisibility(View.VISIBLE);
        SharedPreferencesControl.setSpeakVoiceTranslate(this, true);
    }

    /**
     * Rebuilds languageModels from two parallel resource arrays: language_codes entries in the
     * form name,code, and flag_list drawables at the same index. While scanning, it records the
     * flag and name whose code matches the saved from code and the saved to code, ignoring case.
     * For example, an entry "Alpha,aa" at index 3 gets flag 3's drawable, and if "aa" is the from
     * code, resourceInput and nameFlagInput take those values. If no entry matches, the fields
     * keep their earlier values, which are 0 and null on the first run.
     */
    private void initDataLanguage() {
        languageModels = new ArrayList<LanguageModel>();
        String[] itemLanguages = getResources().getStringArray(R.array.language_codes);
        TypedArray itemLogoFlags = getResources().obtainTypedArray(R.array.flag_list);
        for (int i = 0; i < itemLanguages.length; i++) {
            // Each entry must contain a comma, because item[1] is read.
            String[] item = itemLanguages[i].split(",");
            languageModels.add(new LanguageModel(itemLogoFlags.getResourceId(i, 0), item[0], item[1]));

            if (item[1].equalsIgnoreCase(Util.getLanguageCodeFrom(this))) {
                resourceInput = itemLogoFlags.getResourceId(i, 0);
                nameFlagInput = item[0];
            }
            if (item[1].equalsIgnoreCase(Util.getLanguageCodeTo(this))) {
                resourceOutput = itemLogoFlags.getResourceId(i, 0);
                nameFlagOutput = item[0];
            }
        }
        // The TypedArray is recycled once every id has been read.
        itemLogoFlags.recycle();
    }

    /**
     * Panel B's image takes the source flag and panel A's the target flag.
     */
    private void setFlag(int flagInput, int flagOutput) {
        imgLogoB.setImageResource(flagInput);
        imgLogoA.setImageResource(flagOutput);
        resourceInput = flagInput;
        resourceOutput = flagOutput;
    }

    private void setNameFlag(String nameInput, String nameOutput) {
        tvLanguageNameB.setText(nameInput);
        tvLanguageNameA.setText(nameOutput);
        nameFlagInput = nameInput;
        nameFlagOutput = nameOutput;
    }

    /**
     * Opens a full-screen, focusable popup listing every language. Picking one in MODE_INPUT
     * replaces the source flag and name and saves its id under KEY_WORD_FROM; MODE_OUTPUT does the
     * same for the target under KEY_WORD_TO. The pick is shown in a toast and the popup closes,
     * while the back button closes it with no change. The popup's origin is the anchor shifted 30
     * px each way, so a flag at (100, 400) places it at (130, 430).
     */
    private void showPopup(Activity context, Point p, int mode) {

        int OFFSET_X = 30;
        int OFFSET_Y = 30;

        LinearLayout viewGroup = context.findViewById(R.id.popup);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.popup_flag_layout, viewGroup);
        final PopupWindow popup = new PopupWindow(context);
        popup.setContentView(layout);
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setFocusable(true);

        RecyclerView recyclerView = layout.findViewById(R.id.rv_flag);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);

        // Rebuilt here if needed, so the adapter always receives a list.
        if (languageModels == null) {
            initDataLanguage();
        }
        FlagAdapter adapter = new FlagAdapter(context, languageModels) {
            @Override
            protected void onClickItem(LanguageModel languageModel) {
                showToast(languageModel.getLanguageName());

                // mode comes from showPopup's argument; any value other than the two modes only
                // shows the toast and closes the popup.
                if (mode == Def.MODE_INPUT) {
                    setFlag(languageModel.getLogoFlag(), resourceOutput);
                    setNameFlag(languageModel.getLanguageName(), nameFlagOutput);
                    Util.saveToPrefs(getApplicationContext(), "KEY_WORD_FROM", languageModel.getLanguageId());
                } else if (mode == Def.MODE_OUTPUT) {
                    setFlag(resourceInput, languageModel.getLogoFlag());
                    setNameFlag(nameFlagInput, languageModel.getLanguageName());
                    Util.saveToPrefs(getApplicationContext(), "KEY_WORD_TO", languageModel.getLanguageId());
                }
                popup.dismiss();
            }
        };

        layout.findViewById(R.id.btn_back).setOnClickListener(view -> {
            popup.dismiss();
        });

        recyclerView.setAdapter(adapter);

        popup.showAtLocation(layout, Gravity.NO_GRAVITY, p.x + OFFSET_X, p.y + OFFSET_Y);
    }

    /**
     * This screen only requests searchByGoogle, so the other result callbacks are left empty.
     */
    @Override
    public void showMeanWordByHistoryFinish(TranslateModel model) {

    }

    @Override
    public void showMeanWordByGoogleFinish(String textResult) {
        boolean isSpeak = SharedPreferencesControl.isSpeakVoicTranslate(this);
        if (isBInput) {
            tvResultA.setText(textResult);
            YoYo.with(Techniques.FadeOut).duration(600).playOn(recognitionProgressViewA);
            YoYo.with(Techniques.FadeIn).duration(600).playOn(tvResultA);
            if (isSpeak) {
                speakTextA(textResult, Util.getLanguageCodeTo(VoiceTranslateActivity.this));
            }
        } else {
            tvResultB.setText(textResult);
            YoYo.with(Techniques.FadeOut).duration(600).playOn(recognitionProgressViewB);
            YoYo.with(Techniques.FadeIn).duration(600).playOn(tvResultB);
            if (isSpeak) {
                speakTextB(textResult, Util.getLanguageCodeFrom(this));
            }
        }
    }

    @Override
    public void showMeanWordByYandexFinish(String model) {

    }

    @Override
    public void showMeanWordByGlosbeFinish(String model) {

    }

    @Override
    public void showMeanWordByNaverFinish(String model) {

    }

    @Override
    public void showMeanWordByDbFinish(TranslateModel model) {

    }

    @Override
    public void showError(String errorCode) {
        if (!UtilNetwork.isConnected(this)) {
            if (isBInput) {
                tvResultB.setText(getString(R.string.network_not_connect));
            } else {
                tvResultA.setText(getString(R.string.network_not_connect));
            }
        }
    }

    @Override
    public void showExistsWordInFavorite(boolean isExists) {

    }

    /**
     * Does nothing if the presenter has not been created yet.
     */
    private void autoTranslate(String word, String languageCodeFrom, String languageCodeTo) {
        if (translatePresenter != null) {
            translatePresenter.searchByGoogle(word, languageCodeFrom, languageCodeTo);
        }
    }

    /**
     * Opens the system recognizer activity for panel A, and its result returns through
     * onActivityResult. If the permission is missing and a rationale is due, it still launches the
     * activity; if the permission is missing and no rationale is due, it only requests the
     * permission under the same request code. When no recognizer activity exists,
     * ActivityNotFoundException is caught and nothing happens.
     */
    private void startSpeechToTextA() {
        if (ContextCompat.checkSelfPermission(this, RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(VoiceTranslateActivity.this, RECORD_AUDIO)) {
                try {
                    startActivityForResult(getIntentStartVoiceA(), SPEECH_RECOGNITION_CODE);
                } catch (ActivityNotFoundException a) {

                }
            } else {
                ActivityCompat.requestPermissions(VoiceTranslateActivity.this, new String[]{RECORD_AUDIO}, SPEECH_RECOGNITION_CODE);
            }
        } else {
            try {
                startActivityForResult(getIntentStartVoiceA(), SPEECH_RECOGNITION_CODE);
            } catch (ActivityNotFoundException a) {

            }
        }
    }

    /**
     * Same flow as startSpeechToTextA, using panel B's from-language intent.
     */
    private void startSpeechToTextB() {
        if (ContextCompat.checkSelfPermission(this, RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(VoiceTranslateActivity.this, RECORD_AUDIO)) {
                try {
                    startActivityForResult(getIntentStartVoiceB(), SPEECH_RECOGNITION_CODE);
                } catch (ActivityNotFoundException a) {

                }
            } else {
                ActivityCompat.requestPermissions(VoiceTranslateActivity.this, new String[]{RECORD_AUDIO}, SPEECH_RECOGNITION_CODE);
            }
        } else {
            try {
                startActivityForResult(getIntentStartVoiceB(), SPEECH_RECOGNITION_CODE);
            } catch (ActivityNotFoundException a) {

            }
        }
    }

    /**
     * Runs 5 seconds after startRecognitionB. If no audio level has arrived by then, it shows a
     * toast, tears down the recognizer and stores the speaker-error flag so later taps go straight
     * to the system activity, then opens that activity now. If audio arrived in the meantime, it
     * does nothing.
     */
    class HandleErrorB implements Runnable {

        @Override
        public void run() {
            if (!isSuccessVoiceB) {
                Toast.makeText(VoiceTranslateActivity.this, "ERROR. TRY AGAIN", Toast.LENGTH_SHORT).show();
                try{
                    if (speechRecognizerB != null) {
                        speechRecognizerB.cancel();
                        speechRecognizerB.stopListening();
                        speechRecognizerB.destroy();
                    }
                }catch (Exception e){

                }
                // Stored persistently, so the fallback also applies on later visits to this
                // screen.
                SharedPreferencesControl.setSpeakerError(VoiceTranslateActivity.this, Boolean.TRUE);
                startSpeechToTextB();
            }
        }
    }

    /**
     * Panel A's counterpart of HandleErrorB, scheduled by startRecognitionA.
     */
    class HandleErrorA implements Runnable {

        @Override
        public void run() {
            if (!isSuccessVoiceA) {
                Toast.makeText(VoiceTranslateActivity.this, "ERROR. TRY AGAIN", Toast.LENGTH_SHORT).show();
                try{
                    if (speechRecognizerA != null) {
                        speechRecognizerA.cancel();
                        speechRecognizerA.stopListening();
                        speechRecognizerA.destroy();
                    }
                }catch (Exception e){

                }

                SharedPreferencesControl.setSpeakerError(VoiceTranslateActivity.this, Boolean.TRUE);
                startSpeechToTextA();
            }
        }
    }

}
