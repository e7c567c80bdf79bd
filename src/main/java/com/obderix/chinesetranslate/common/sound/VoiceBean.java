package com.obderix.chinesetranslate.common.sound;

import android.media.MediaPlayer;

import java.util.Locale;

/**
 * A prepared player cached by GVoiceTTS for one text, locale and rate. A new entry is cached as
 * the player about to start, so it counts as currently playing until completion or a stop.
 */
public class VoiceBean {
    private MediaPlayer mediaPlayer;
    private String text;
    private Locale lang;
    private float rate;
    /**
     * True from construction; whoever plays the entry clears it on completion or stop.
     */
    private boolean isCurrentPlay;

    /**
     * Only isCurrentPlay can change afterwards; text, lang and rate stay as given and describe
     * what the player holds.
     */
    public VoiceBean(MediaPlayer mediaPlayer, String text, Locale lang, float rate) {
        this.mediaPlayer = mediaPlayer;
        this.text = text;
        this.lang = lang;
        this.rate = rate;
        this.isCurrentPlay = true;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public String getText() {
        return text;
    }

    public Locale getLang() {
        return lang;
    }

    public float getRate() {
        return rate;
    }

    public boolean isCurrentPlay() {
        return isCurrentPlay;
    }

    public void setCurrentPlay(boolean currentPlay) {
        isCurrentPlay = currentPlay;
    }
}
