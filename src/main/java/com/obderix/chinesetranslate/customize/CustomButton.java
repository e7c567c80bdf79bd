/*
 * Compound view that inflates a layout with a label, a speaker image and a progress bar, and
 * speaks text through a GVoiceTTS instance it owns. Every constructor funnels into initView, so
 * the child views and tts are ready before any public method runs. The playSpeak variants only
 * pick a Locale and hand off to playTTS. playTTS swaps the speaker image for the progress bar,
 * asks the engine to speak, and passes both views on to the engine. Nothing in this view stops
 * playback on its own, so the host calls onStop for that.
 */
package com.obderix.chinesetranslate.customize;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obderix.chinesetranslate.R;
import com.obderix.chinesetranslate.common.sound.GVoiceTTS;

import java.util.Locale;

public class CustomButton extends FrameLayout{
    TextView txtNameButton;
    ImageView imageSound;
    LinearLayout layoutSound;
    ProgressBar progressBar;

    private GVoiceTTS tts;
    public CustomButton(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public CustomButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CustomButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing attachToRoot true adds the inflated children directly to this FrameLayout, which
        // is why findViewById on this view finds them below.
        inflater.inflate(R.layout.customize_button, this, true);



        // A single engine per button is shared by onStop and playTTS.
        tts = new GVoiceTTS(context);
        imageSound = findViewById(R.id.imageCustomerSpeak);
        txtNameButton = findViewById(R.id.txtCustomerTextSpeak);
        layoutSound = findViewById(R.id.layoutCustomSpeaker);
        progressBar = findViewById(R.id.progress);

    }

    public void onStop() {
        if(tts!=null)
            tts.stopPlaying();
    }


    public void playSpeak(String text, String languageCode) {
        // The one-argument Locale constructor sets only the language, so a code such as "zh" gives
        // a locale with no country, unlike the US and UK variants below.
        playTTS(text,new Locale(languageCode));
    }
    public void playSpeakUS(String text) {
        playTTS(text,Locale.US);
    }
    public void playSpeakUK(String text) {
        playTTS(text,Locale.UK);
    }

    public void playTTS(String textTranslate, Locale locale) {
        setPlayLoadingImage(imageSound, progressBar);
        // A null textTranslate throws NullPointerException at toString before the engine is
        // reached. The same fixed 0.8f goes as the third argument on every call.
        tts.speakText(textTranslate.toString(), locale, 0.8f);
    }

    /**
     * The play view becomes INVISIBLE rather than GONE, so it keeps its space and the row does not
     * shift while loading shows. Both views go to the engine, so any swap back is left to
     * GVoiceTTS.
     */
    public void setPlayLoadingImage(View imagePlay, View imageLoading) {
        imagePlay.setVisibility(View.INVISIBLE);
        imageLoading.setVisibility(View.VISIBLE);
        tts.setPlayLoadingImage(imagePlay, imageLoading);
    }

    public void setNameButton(String name) {
        txtNameButton.setText(name);
    }



}
