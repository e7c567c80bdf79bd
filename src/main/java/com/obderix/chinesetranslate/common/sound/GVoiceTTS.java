/*
 * Speaks a word aloud. It first tries a downloaded MP3 kept in a per-locale folder on storage, and
 * falls back to the platform TextToSpeech engine when that fails. The instance speakText first
 * looks for an already prepared MediaPlayer in the cache list and hands a hit to
 * ExistedVoiceHandler. On a miss it runs the static speakText on a worker thread, which finds or
 * downloads the file, prepares a player and posts the outcome to VoiceHandler. Outcomes travel as
 * Handler messages: what holds a RESULT_ code and the Bundle holds "error", "raw", "filepath" and
 * a "tts" flag, where true plus an error makes VoiceHandler call playTTS. Audio focus is requested
 * before each start and given back on completion, stop and permanent loss. playTTS speaks directly
 * only once initTTS has succeeded; until then it starts initTTS, and the init callback speaks the
 * stored word.
 */
package com.obderix.chinesetranslate.common.sound;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.obderix.chinesetranslate.R;
import com.obderix.chinesetranslate.common.UtilNetwork;
import com.obderix.chinesetranslate.common.UtilStorage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class GVoiceTTS {


    /**
     * Used for storage lookup, the connectivity check, dialogs, toasts and starting the install or
     * settings activities.
     */
    private Context context;
    /**
     * The play view is shown and the loading view hidden when a result arrives. Both fields are
     * then set to null, so each registered pair is reset only once.
     */
    View playImage;
    View loadingImage;
    /**
     * Menu item whose action view is set to null when VoiceHandler or ExistedVoiceHandler finishes
     * a message.
     */
    MenuItem item;
    boolean isCheck = true;
    private String TAG = "GVoiceTTS";
    /**
     * The three handlers use the no-argument Handler constructor, so they bind to the Looper of
     * the thread that builds this object. Messages posted from the worker and download threads are
     * handled there.
     */
    Handler voice_handler = new VoiceHandler();
    Handler existed_voice_handler = new ExistedVoiceHandler();
    Handler tts_handler = new TtsHandler();
    private TextToSpeech mTts;
    /**
     * Set true only inside the engine's init callback after SUCCESS. playTTS reads it to choose
     * between speaking now and calling initTTS.
     */
    private boolean tts_prepare = false;
    /**
     * Player of the most recently started file, whether newly prepared or taken from the cache.
     * isPlaying, stopPlaying and clear act on it.
     */
    private MediaPlayer current_player;
    /**
     * current_word, current_locale and rate describe the latest request. The init callback,
     * stopPlaying, VoiceHandler and playTTS() read them.
     */
    private String current_word;
    private Locale current_locale;
    /**
     * Bundle and what code of the online failure that last triggered the offline fallback. Within
     * this class they are only stored.
     */
    private Bundle online_result;
    private int online_result_code;
    private float rate = 1.0f;
    /**
     * These codes are sent as Message.what. Zero is success and every failure is negative.
     */
    public static final int RESULT_OK = 0;
    public static final int RESULT_UNKNOWN_ERROR = -1;
    public static final int RESULT_NETWORK_ERROR = -2;
    public static final int RESULT_LOCALE_ERROR = -3;
    public static final int RESULT_WORD_ERROR = -4;
    public static final int RESULT_WORD_LIMIT_ERROR = -5;
    public static final String error_unknown = "Unable to read due to unknown error";
    public static final String error_internet = "Internet connection is required";
    public static final String error_wordLimit = "Out of Word Limit for TTS";
    /**
     * Longest trimmed word, in characters, that the static speakText will try to fetch as a file.
     */
    public static final int max_len = 500;
    /**
     * Appended to the file name, which is the lowercased, trimmed word with spaces turned into
     * underscores.
     */
    private static String fileType = ".mp3";
    /**
     * File path of the last played result, set by the handlers and deleted by clear.
     */
    private String path;
    /**
     * Cache of prepared players, each stored with its text, locale and rate. It is searched
     * linearly, grows by one on each handled RESULT_OK, and is emptied only by clear.
     */
    ArrayList<VoiceBean> voiceBeanArrayList = new ArrayList<>();
    public static final float ALPHA_FULL = 1f;
    AudioManager audioManager;
    AudioManager.OnAudioFocusChangeListener afChangeListener;
    boolean isCurrentPlay = false;

    /**
     * The speech engine is not created here. playTTS creates it lazily through initTTS on first
     * use.
     */
    public GVoiceTTS(Context c) {
        this.context = c;
        tts_prepare = false;

        audioManager = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
        // A transient loss, with or without ducking, stops playback, and so does a permanent loss.
        // Only a permanent loss also gives focus back. A gain does nothing, so stopped audio is
        // not resumed.
        afChangeListener = focusChange -> {

            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK)
                stopPlaying();

            else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
                stopPlaying();

            else if (focusChange == AudioManager.AUDIOFOCUS_GAIN)
                ;

            else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                stopPlaying();
                audioManager.abandonAudioFocus(afChangeListener);
            }
        };

    }

    /**
     * If a different pair was registered, with both views differing, the old pair is reset to show
     * play before it is replaced. An earlier row is then not left showing its loading view.
     */
    public void setPlayLoadingImage(View img, View loading) {
        if (this.loadingImage != null && this.playImage != null) {
            if (this.playImage != img && this.loadingImage != loading) {
                this.playImage.setVisibility(View.VISIBLE);
                this.loadingImage.setVisibility(View.GONE);
            }
        }

        this.playImage = img;
        this.loadingImage = loading;

    }

    public void setPlayLoadingItemView(MenuItem item) {
        this.item = item;

    }

    /**
     * stopPlaying runs before the fields change, so its cache match uses the previous request's
     * word, locale and rate. The cache lookup and any file or network work then run on a new
     * thread.
     */
    public void speakText(String word, Locale locale, float speed) {
        stopPlaying();
        current_word = word;
        current_locale = locale;
        rate = speed;
        Thread mVoice = new Thread(new Runnable() {
            @Override
            public void run() {

                // Reuse an already prepared player for the same word, locale and rate. The
                // arguments are read, not the current_* fields, which a later call may change
                // before this thread runs.
                for (int i = 0; i < voiceBeanArrayList.size(); i++) {
                    if (word.equals(voiceBeanArrayList.get(i).getText())) {
                        if (locale.equals(voiceBeanArrayList.get(i).getLang())) {
                            // Rates are compared with exact float equality. A request at 1.0f
                            // reuses an entry made at 1.0f, while 0.9f creates a separate entry
                            // for the same word.
                            if (speed == voiceBeanArrayList.get(i).getRate()) {
                                Message message = new Message();
                                Bundle bundle = new Bundle();
                                // The index travels in the message bundle, and ExistedVoiceHandler
                                // reads the same list entry back by it.
                                bundle.putInt("position", i);
                                message.setData(bundle);
                                existed_voice_handler.sendMessage(message);

                                return;

                            }
                        }
                    }
                }

                // On a cache miss the static pipeline does the work, and its results, including
                // failures, post to voice_handler.
                GVoiceTTS.speakText(context, word, locale, speed, voice_handler);
            }
        });
        mVoice.start();
    }


    /**
     * The engine reports init through a callback that arrives later. The callback uses
     * current_word, current_locale and rate as they are at that moment, so playTTS stores them
     * before calling here.
     */
    public void initTTS() {
        if (context != null) {
            mTts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        if (context != null) {
                            tts_prepare = true;
                            mTts.setSpeechRate(rate);
                            int result = mTts.setLanguage(current_locale);
                            // A missing or unsupported language stops here with the install or
                            // settings dialog, and nothing is spoken.
                            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                                if (tts_handler != null) {
                                    showConfirm(context);
                                }
                            } else {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {

                                    // onDone gives audio focus back once the utterance finishes.
                                    // This listener is registered only on API 15 and above.
                                    mTts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                                        @Override
                                        public void onStart(String utteranceId) {

                                        }

                                        @Override
                                        public void onDone(String utteranceId) {
                                            audioManager.abandonAudioFocus(afChangeListener);
                                        }

                                        @Override
                                        public void onError(String utteranceId) {

                                        }
                                    });
                                }


                                // Focus is requested as transient. If it is denied nothing is
                                // spoken, but RESULT_OK is still posted below, so the views are
                                // reset anyway.
                                int res = audioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                                if (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                                    HashMap<String, String> params = new HashMap<String, String>();
                                    params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
                                    if (current_word != null && current_word.length() > 0)
                                        mTts.speak(current_word, TextToSpeech.QUEUE_ADD, params);
                                }


                                if (tts_handler != null) {
                                    Message msg = new Message();
                                    Bundle data = new Bundle();
                                    msg.what = RESULT_OK;
                                    msg.setData(data);
                                    tts_handler.sendMessage(msg);
                                }
                            }
                        }


                    } else {
                        // On init failure the code looks for an activity that can install speech
                        // data. If one resolves, the views are reset and it is launched. Otherwise
                        // the settings dialog is shown.
                        PackageManager pm = context.getPackageManager();
                        Intent installIntent = new Intent();
                        installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                        ResolveInfo resolveInfo = pm.resolveActivity(installIntent, PackageManager.MATCH_DEFAULT_ONLY);
                        if (resolveInfo != null) {
                            if (playImage != null && loadingImage != null) {
                                playImage.setVisibility(View.VISIBLE);
                                loadingImage.setVisibility(View.GONE);
                                playImage = null;
                                loadingImage = null;


                            }
                            context.startActivity(installIntent);
                        } else {
                            if (tts_handler != null)
                                showConfirm(context);
                        }
                    }

                }
            });


        }

    }

    /**
     * Replays the last request using the stored word, locale and rate.
     */
    public void playTTS() {
        playTTS(current_word, current_locale, rate);
    }

    /**
     * The fields are stored first, so if the engine still needs init, its callback speaks this
     * word. Once the engine is ready, speaking follows the same steps as the init callback: set
     * the language, register the listener, request focus, speak and post RESULT_OK.
     */
    @SuppressWarnings("deprecation")
    public void playTTS(String word, Locale lang, float speed) {
        stopPlaying();
        current_word = word;
        current_locale = lang;
        rate = speed;
        if (tts_prepare) {

            int result = mTts.setLanguage(lang);
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                if (tts_handler != null) {
                    showConfirm(context);
                }
            } else {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    mTts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                        @Override
                        public void onStart(String s) {

                        }

                        @Override
                        public void onDone(String s) {
                            audioManager.abandonAudioFocus(afChangeListener);
                        }

                        @Override
                        public void onError(String s) {

                        }


                    });
                }


                int r = audioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                if (r == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {


                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
                    if (current_word != null && current_word.length() > 0) {
                        mTts.speak(current_word, TextToSpeech.QUEUE_ADD, params);

                    }
                }


                if (tts_handler != null) {
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    msg.what = RESULT_OK;
                    msg.setData(data);
                    tts_handler.sendMessage(msg);
                }
            }


        } else {

            // initTTS runs only when context is set. An exception while creating the engine is
            // posted as RESULT_UNKNOWN_ERROR, and TtsHandler shows a dialog for it.
            try {
                if (context != null)
                    initTTS();
            } catch (Exception e) {
                if (tts_handler != null) {
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    msg.what = RESULT_UNKNOWN_ERROR;
                    data.putString("error", error_unknown);
                    msg.setData(data);
                    tts_handler.sendMessage(msg);
                }
            }

        }


    }

    /**
     * True while the current file player or the speech engine is producing sound. Cached replays
     * count too, because ExistedVoiceHandler makes them current_player.
     */
    public boolean isPlaying() {
        return (current_player != null && current_player.isPlaying()) || (mTts != null && mTts.isSpeaking());
    }

    /**
     * Only entries that ExistedVoiceHandler marked as playing and that match the stored word,
     * locale and rate are rewound to 0 and paused. The next replay of such an entry starts from
     * the beginning.
     */
    public void stopPlaying() {

        for (int i = 0; i < voiceBeanArrayList.size(); i++) {
            if (voiceBeanArrayList.get(i).isCurrentPlay()) {
                if (current_word.equals(voiceBeanArrayList.get(i).getText())) {
                    if (current_locale.equals(voiceBeanArrayList.get(i).getLang())) {
                        if (rate == voiceBeanArrayList.get(i).getRate()) {

                            voiceBeanArrayList.get(i).getMediaPlayer().seekTo(0);
                            voiceBeanArrayList.get(i).getMediaPlayer().pause();
                            voiceBeanArrayList.get(i).setCurrentPlay(false);


                        }
                    }
                }
            }

        }

        // Focus is given back even when nothing was playing. Any exception here is printed and
        // does not stop the rest of the method.
        try {
            audioManager.abandonAudioFocus(afChangeListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The player is paused, not stopped. It stays prepared, so its cache entry can be started
        // again.
        if (current_player != null && current_player.isPlaying()) {

            current_player.pause();


        }
        if (mTts != null && mTts.isSpeaking()) {
            mTts.stop();
        }

    }

    /**
     * This releases the cached players and drops the list, then deletes the last played file on a
     * background thread. The engine is shut down, so a new object is needed to speak again.
     */
    public void clear() {
        // current_player is skipped in the loop because it is stopped and released once, further
        // below.
        stopPlaying();
        for (VoiceBean bean : voiceBeanArrayList) {
            if (bean.getMediaPlayer() != current_player) bean.getMediaPlayer().release();
        }
        voiceBeanArrayList.clear();
        // The file is deleted on a separate thread. Any exception, including path still being
        // null, is ignored.
        Thread thread = new Thread() {

            public void run() {
                super.run();

                try {
                    if (path.length() > 0) {
                        File mp3_file = new File(path);
                        if (mp3_file.exists())
                            mp3_file.delete();
                    }
                } catch (Exception ignored) {
                }
            }

        };
        thread.start();

        if (current_player != null) {
            current_player.stop();
            current_player.release();

        }
        current_player = null;
        if (mTts != null)
            mTts.shutdown();


    }

    public static void speakText(Context context, String word, Locale locale, float sound_speed, Handler soundHandler) {
        // Both the blank and the over-length case end up here. Any trimmed length above max_len
        // (500) is refused before any file or network work starts. A blank word gets
        // RESULT_WORD_ERROR with "tts" false. A word over the engine limit gets
        // RESULT_WORD_LIMIT_ERROR. Anything else (for example 600 characters against a 4000 limit)
        // gets RESULT_WORD_LIMIT_ERROR with "tts" true and an "error" string, so VoiceHandler
        // falls back to the offline engine.
        if (word.trim().length() == 0 || word.trim().length() > max_len) {
            Message message = new Message();
            Bundle bundle = new Bundle();

            if (word.trim().length() == 0) {
                bundle.putString("error", "Nothing to read, please enter a word");
                message.what = RESULT_WORD_ERROR;
                bundle.putBoolean("tts", false);
            } else if (word.trim().length() > getOfflineTTSWordLimit()) {
                bundle.putString("error", error_wordLimit);
                message.what = RESULT_WORD_LIMIT_ERROR;
                bundle.putBoolean("tts", false);
            } else {
                bundle.putString("error", error_wordLimit);
                message.what = RESULT_WORD_LIMIT_ERROR;
                bundle.putBoolean("tts", true);
            }
            bundle.putString("raw", word);
            message.setData(bundle);
            soundHandler.sendMessage(message);
            return;
        }

        // The storage directory must have at least 1024*1024*2 = 2,097,152 bytes free. A null
        // result skips both the file and the network path.
        File directory = getFile(context);

        if (directory != null) {
            // Example: Locale.UK gives the folder en/uk under the directory, and any other locale
            // gives en/us.
            String destinationPath = directory.getAbsolutePath() + File.separator + getFolderLocale(locale);
            // Example: " Hello World " becomes "hello_world.mp3". The same name is used for the
            // local file and the download URL.
            String fileName = word.toLowerCase().trim().replace(" ", "_") + fileType;
            File sound_file = new File(destinationPath, fileName);
            // Canonical paths are compared, so a word containing segments such as "../" that
            // resolves outside the locale folder is refused. It then gets the network-error
            // message at the end.
            boolean inFolder = isInsideFolder(new File(destinationPath), sound_file);

            // A file already on disk is played without any network use. If processSound throws,
            // control falls through to the final error message.
            if (inFolder && sound_file.exists()) {
                try {
                    processSound(word, sound_speed, soundHandler, destinationPath, fileName);
                    return;
                } catch (IOException ignored) {
                }
            } else if (inFolder && UtilNetwork.isConnected(context)) {

                // The URL is the locale's base URL plus the file name, and the download writes to
                // destinationPath/fileName. The result arrives later in one of the two callbacks.
                String url = getUrl(locale) + fileName;
                AndroidNetworking.download(url, destinationPath, fileName)
                        .setTag("downAudio")
                        .setPriority(Priority.MEDIUM)
                        .build()
                        .setDownloadProgressListener((bytesDownloaded, totalBytes) -> {
                        })
                        .startDownload(new DownloadListener() {
                            @Override
                            public void onDownloadComplete() {

                                try {
                                    processSound(word, sound_speed, soundHandler, destinationPath, fileName);
                                } catch (IOException ignored) {
                                }
                            }

                            @Override
                            public void onError(ANError anError) {
                                Message message = new Message();
                                Bundle bundle = new Bundle();
                                if (word.trim().length() == 0) {
                                    bundle.putString("error", "Nothing to read, please enter a word");
                                    message.what = RESULT_WORD_ERROR;
                                    bundle.putBoolean("tts", false);
                                } else if (word.trim().length() > getOfflineTTSWordLimit()) {
                                    bundle.putString("error", error_wordLimit);
                                    message.what = RESULT_WORD_LIMIT_ERROR;
                                    bundle.putBoolean("tts", false);
                                } else {
                                    bundle.putString("error", error_internet);
                                    message.what = RESULT_NETWORK_ERROR;
                                    bundle.putBoolean("tts", true);
                                }
                                bundle.putString("raw", word);
                                message.setData(bundle);
                                soundHandler.sendMessage(message);
                            }
                        });
                // Returns without a message. The download callbacks post the result.
                return;
            }
        }
        // Reached when there is no storage directory, the name resolves outside the folder, there
        // is no connection, or processSound threw on an existing file.
        Message message = new Message();
        Bundle bundle = new Bundle();
        if (word.trim().length() > getOfflineTTSWordLimit()) {
            bundle.putString("error", error_wordLimit);
            message.what = RESULT_WORD_LIMIT_ERROR;
            bundle.putBoolean("tts", false);
        } else {
            bundle.putString("error", error_internet);
            message.what = RESULT_NETWORK_ERROR;
            bundle.putBoolean("tts", true);
        }
        bundle.putString("raw", word);
        message.setData(bundle);
        soundHandler.sendMessage(message);
    }

    /**
     * Canonical paths resolve ".." and symbolic links. A separator is appended to the base so that
     * "/x/en/us" does not accept "/x/en/usa/f.mp3". An IOException counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The player is prepared asynchronously. On success VoiceHandler receives RESULT_OK with the
     * player in obj, plus "filepath", "raw" and "tts" false. Every failure path sends an error
     * with "tts" true when the word fits the engine limit.
     */
    private static void processSound(String word, float sound_speed, Handler soundHandler, String destinationPath, String fileName) throws IOException {

        try {


            File audioFile = new File(destinationPath, fileName);

            try {
                if (audioFile.exists()) {
                    final String outputPath = audioFile.getAbsolutePath();
                    try {
                        MediaPlayer mediaPlayer = new MediaPlayer();
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mediaPlayer.setDataSource(outputPath);
                        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            public boolean onError(MediaPlayer mp, int what, int extra) {


                                Message message = new Message();
                                Bundle bundle = new Bundle();
                                // Error code 100 is reported as a network error, and any other
                                // code as an unknown error.
                                if (what == 100) {
                                    bundle.putString("error", error_internet);
                                    message.what = RESULT_NETWORK_ERROR;
                                } else {
                                    bundle.putString("error", error_unknown);
                                    message.what = RESULT_UNKNOWN_ERROR;
                                }

                                if (word.trim().length() > getOfflineTTSWordLimit()) {
                                    bundle.putBoolean("tts", false);
                                } else {
                                    bundle.putBoolean("tts", true);
                                }
                                bundle.putString("raw", word);
                                message.setData(bundle);
                                soundHandler.sendMessage(message);
                                // Returning true marks the error as handled, so MediaPlayer does
                                // not go on to call the completion listener.
                                return true;
                            }
                        });
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                            public void onPrepared(MediaPlayer mp) {
                                Message message = new Message();
                                Bundle bundle = new Bundle();
                                message.what = RESULT_OK;
                                message.obj = mp;
                                bundle.putBoolean("tts", false);
                                bundle.putString("filepath", outputPath);
                                bundle.putString("raw", word);
                                message.setData(bundle);
                                soundHandler.sendMessage(message);
                            }
                        });
                        // prepareAsync returns at once. onPrepared or onError posts the result
                        // later.
                        mediaPlayer.prepareAsync();
                    } catch (Exception ignored) {
                        // A failure in setDataSource or the listener setup is reported the same
                        // way as a missing file.
                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        if (word.trim().length() > getOfflineTTSWordLimit()) {
                            bundle.putString("error", error_wordLimit);
                            message.what = RESULT_WORD_LIMIT_ERROR;
                            bundle.putBoolean("tts", false);
                        } else {
                            bundle.putString("error", error_internet);
                            message.what = RESULT_NETWORK_ERROR;
                            bundle.putBoolean("tts", true);
                        }
                        bundle.putString("raw", word);
                        message.setData(bundle);
                        soundHandler.sendMessage(message);
                    }
                } else {
                    // The file no longer exists at this point, for example after it was deleted
                    // following the caller's check.
                    Message message = new Message();
                    Bundle bundle = new Bundle();

                    if (word.trim().length() > getOfflineTTSWordLimit()) {
                        bundle.putString("error", error_wordLimit);
                        message.what = RESULT_WORD_LIMIT_ERROR;
                        bundle.putBoolean("tts", false);
                    } else {
                        bundle.putString("error", error_internet);
                        message.what = RESULT_NETWORK_ERROR;
                        bundle.putBoolean("tts", true);
                    }

                    bundle.putString("raw", word);
                    message.setData(bundle);
                    soundHandler.sendMessage(message);
                }
            } catch (Exception ignored) {
                Message message = new Message();
                Bundle bundle = new Bundle();
                if (word.trim().length() > getOfflineTTSWordLimit()) {
                    bundle.putString("error", error_wordLimit);
                    message.what = RESULT_WORD_LIMIT_ERROR;
                    bundle.putBoolean("tts", false);
                } else {
                    bundle.putString("error", error_internet);
                    message.what = RESULT_NETWORK_ERROR;
                    bundle.putBoolean("tts", true);
                }
                bundle.putString("raw", word);
                message.setData(bundle);
                soundHandler.sendMessage(message);
            }
        } catch (Exception ignored) {

            Message message = new Message();
            Bundle bundle = new Bundle();
            if (word.trim().length() > getOfflineTTSWordLimit()) {
                bundle.putString("error", error_wordLimit);
                message.what = RESULT_WORD_LIMIT_ERROR;
                bundle.putBoolean("tts", false);
            } else {
                bundle.putString("error", error_internet);
                message.what = RESULT_NETWORK_ERROR;
                bundle.putBoolean("tts", true);
            }
            bundle.putString("raw", word);
            message.setData(bundle);
            soundHandler.sendMessage(message);
        }


    }

    /**
     * On API 18 and above the platform's maximum speech input length is used. Below that it is
     * 4000. Words longer than this get "tts" false and only a toast.
     */
    public static int getOfflineTTSWordLimit() {
        //By default
        int wordLimit = 4000;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            wordLimit = TextToSpeech.getMaxSpeechInputLength();
        }

        return wordLimit;
    }

    /**
     * Requests a storage directory under the dictionary suffix with at least 2 MiB free.
     */
    private static File getFile(Context context) {
        String suffix = SdCardFolder.DICTIONARY;
        return UtilStorage.getStorageDirByMinFreeSpace(context, suffix, 1024 * 1024 * 2, true);
    }

    /**
     * Only a locale equal to Locale.UK (en_GB) selects the UK folder. Locale.ENGLISH and every
     * other locale select the US folder.
     */
    private static String getFolderLocale(Locale locale) {
        return locale.equals(Locale.UK) ? SdCardFolder.AUDIO_DICTIONARY_UK : SdCardFolder.AUDIO_DICTIONARY_US;
    }

    /**
     * Uses the same UK/US split as the folder choice, so the download URL matches the local
     * subfolder.
     */
    private static String getUrl(Locale locale) {
        return locale.equals(Locale.UK) ? UrlAudio.DICTIONARY_UK : UrlAudio.DICTIONARY_US;
    }

    /**
     * Handles results of the static pipeline on this object's Looper thread. The new player is
     * stored with the current locale and rate as they are when the message is handled.
     */
    private class VoiceHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {

                if (msg.what == RESULT_OK) {

                    // The new player is cached under the word it was made for. If speakText was
                    // called again in between, it is only kept for that word; the newer word's
                    // own result plays.
                    String raw = msg.getData().getString("raw");
                    voiceBeanArrayList.add(new VoiceBean((MediaPlayer) msg.obj, raw, current_locale, rate));
                    if (!raw.equals(current_word)) {
                        return;
                    }
                    // The player is started only if the result is still for the current word. An
                    // earlier result stays cached and replays through ExistedVoiceHandler.
                    current_player = (MediaPlayer) msg.obj;


                    current_player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    // On completion an entry's playing flag is cleared and focus is given back.
                    current_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer mediaPlayer) {

                            voiceBeanArrayList.get(voiceBeanArrayList.size() - 1).setCurrentPlay(false);
                            audioManager.abandonAudioFocus(afChangeListener);
                        }
                    });


                    // If focus is denied the player stays prepared but silent. The views are still
                    // reset below.
                    int result = audioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                    if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {

                        current_player.start();
                    }
                    // Stores the played file so clear can delete it.
                    path = msg.getData().getString("filepath");

                    if (playImage != null && loadingImage != null) {
                        playImage.setVisibility(View.VISIBLE);
                        loadingImage.setVisibility(View.GONE);
                        playImage = null;
                        loadingImage = null;


                    }
                } else {


                    // A message with "tts" true and an error is retried on the speech engine. With
                    // "tts" false the error is shown as a toast, for example "Nothing to read,
                    // please enter a word" for a blank word.
                    if (msg.getData().getBoolean("tts")) {

                        // Fall back to the offline speech engine
                        if (msg.getData().getString("error") != null) {
                            online_result = msg.getData();
                            online_result_code = msg.what;
                            playTTS(current_word, current_locale, rate);
                        }
                    } else {
                        if (msg.getData().getString("error") != null) {
                            Toast.makeText(context, msg.getData().getString("error"), Toast.LENGTH_SHORT).show();
                        }
                    }

                }

                // This is not reached when a stale result returns early above. Any exception,
                // including one from a null item, is swallowed by the outer catch.
                MenuItemCompat.setActionView(item, null);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Replays a cached player by list index. The entry is marked as playing only when focus is
     * granted, which is what lets stopPlaying rewind it later.
     */
    private class ExistedVoiceHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {

                // The position is read from the message bundle. The completion listener keeps the
                // same index and clears that entry's flag.
                current_player = voiceBeanArrayList.get(msg.getData().getInt("position")).getMediaPlayer();

                int i = msg.getData().getInt("position");


                current_player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                current_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        voiceBeanArrayList.get(i).setCurrentPlay(false);
                        audioManager.abandonAudioFocus(afChangeListener);

                    }


                });
                int result = audioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    voiceBeanArrayList.get(msg.getData().getInt("position")).setCurrentPlay(true);
                    current_player.start();

                }
                // The message from speakText carries only "position", so this sets path to null,
                // and clear then deletes no file.
                path = msg.getData().getString("filepath");
                if (playImage != null && loadingImage != null) {
                    playImage.setVisibility(View.VISIBLE);
                    loadingImage.setVisibility(View.GONE);
                    playImage = null;
                    loadingImage = null;
                }
            } catch (Exception ignored) {
            }
            // Uses its own try, so the menu item's action view is cleared even if playback setup
            // above threw.
            try {
                MenuItemCompat.setActionView(item, null);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * RESULT_OK only resets the views. A non-OK message with an error shows a dialog:
     * RESULT_LOCALE_ERROR shows the error text, and any other code shows a fixed message.
     */
    private class TtsHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (msg.what != RESULT_OK) {
                    if (msg.getData().getString("error") != null) {


                        if (msg.what == RESULT_LOCALE_ERROR) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                            alertDialog.setMessage(msg.getData().getString("error"));


                            alertDialog.setNegativeButton("OK", (dialog, which) -> {


                            });

                            alertDialog.show();
                        } else {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                            alertDialog.setMessage("use offline speech engine");


                            alertDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });

                            alertDialog.show();

                        }
                    }
                }
                if (playImage != null && loadingImage != null) {
                    playImage.setVisibility(View.VISIBLE);
                    loadingImage.setVisibility(View.GONE);
                    playImage = null;
                    loadingImage = null;
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Resets the views, then offers to open the system TTS settings. FLAG_ACTIVITY_NEW_TASK lets
     * that activity start from a context that is not an Activity.
     */
    public void showConfirm(Context context) {
        if (playImage != null && loadingImage != null) {
            playImage.setVisibility(View.VISIBLE);
            loadingImage.setVisibility(View.GONE);
            playImage = null;
            loadingImage = null;


        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage(context.getString(R.string.string_error_tts));
        alertDialogBuilder.setPositiveButton(context.getString(R.string.btn_install),
                (dialog, which) ->

                        context.startActivity(new Intent().setAction("com.android.settings.TTS_SETTINGS").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        );

        alertDialogBuilder.setNegativeButton(context.getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Base URLs per locale. Each ends with "/" so the file name can be appended directly.
     */
    private static class UrlAudio {
        static final String DICTIONARY_US = "http://203.0.113.10/data/app/dictionary/en/us/";
        static final String DICTIONARY_UK = "http://203.0.113.10/data/app/dictionary/en/uk/";
    }

    /**
     * DICTIONARY is the suffix passed to the storage lookup. The audio subfolders are relative
     * paths joined onto that directory.
     */
    private static class SdCardFolder {
        static final String DICTIONARY = ".sampledictionary";
        static final String AUDIO_DICTIONARY_UK = "en/uk";
        static final String AUDIO_DICTIONARY_US = "en/us";
    }
}
