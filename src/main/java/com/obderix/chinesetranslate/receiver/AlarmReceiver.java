/*
 * Shows a notification for one favorite word each time the receiver gets a broadcast. onReceive
 * calls goAsync so the broadcast stays open, then asks a FavoritePresenter for the favorites. The
 * presenter answers through the FavoriteView callbacks, which store the list, post the
 * notification and finish the pending result. Tapping the notification opens MainActivity with the
 * chosen word as a Parcelable extra. A static helper can also play a bundled sound and vibrate.
 */
package com.obderix.chinesetranslate.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Parcelable;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.obderix.chinesetranslate.R;
import com.obderix.chinesetranslate.activity.MainActivity;
import com.obderix.chinesetranslate.common.UtilRandom;
import com.obderix.chinesetranslate.entities.TranslateModel;
import com.obderix.chinesetranslate.mvp.presenter.FavoritePresenter;
import com.obderix.chinesetranslate.mvp.view.FavoriteView;

import java.util.ArrayList;
import java.util.List;

public class AlarmReceiver extends BroadcastReceiver implements FavoriteView {

    /**
     * A constant int to identify the simple notification's ID.
     */
    private final int mId = 602;
    /**
     * Replaced by the list delivered in getFavoriteComplete. It starts empty, so showNotification
     * returns early if it runs before the favorites arrive.
     */
    private List<TranslateModel> entries = new ArrayList<>();
    Context context;
    private FavoritePresenter favoritePresenter;
    /**
     * Index of the last word shown, starting at -1 for none. It is passed to UtilRandom as the
     * previous pick.
     */
    int pos = -1;
    /** Keeps the broadcast, and so the process, alive until the favorites have answered. */
    private PendingResult pendingResult;

    /**
     * The context is stored for showNotification. goAsync is called here, during onReceive, before
     * the asynchronous favorite load starts.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        this.context = context;
        pendingResult = goAsync();
        favoritePresenter = new FavoritePresenter(context, this);
        favoritePresenter.getFavorite();
    }

    private void showNotification() {
        if (entries == null || entries.size() == 0) {
            return;
        }
        // Asks for an index in the range 0 to size-1, passing the previous pick along.
        pos = UtilRandom.getRandomIndex(pos, 0, entries.size() - 1);
        String title = entries.get(pos).getTextTranslate();
        String des = entries.get(pos).getResultGoogleTranslate();
        // A word without a title or a Google translation produces no notification at all.
        if (title == null || des == null) {
            return;
        }
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(des);
        Intent resultIntent = new Intent(context, MainActivity.class);
        // MainActivity opens the word it reads under "WORDOBJECT".
        resultIntent.putExtra("WORDOBJECT", (Parcelable) entries.get(pos));
        // With CLEAR_TOP, activities above an existing MainActivity are removed when the
        // notification is opened.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
        // extras, so a tap opens the latest word.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = mBuilder.build();
        // Auto-cancel removes the notification on tap, and insistent repeats its sound until the
        // user acts. The fixed id 602 makes each new notification replace the previous one.
        notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;
        mNotificationManager.notify(mId, notification);
    }

    /**
     * Plays correct.mp3 from the app's assets on the notification stream and/or vibrates for 1000
     * ms. Any failure in either step is swallowed, so the caller never sees an exception.
     */
    public static void playAlarmSound(final Context context, final boolean playSound,
                                      final boolean playVibrate) {
        if (playSound) {
            try {
                AssetFileDescriptor afd = context.getAssets().openFd("correct.mp3");
                MediaPlayer player = new MediaPlayer();
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                // The descriptor can be closed once setDataSource has taken its file, offset and
                // length.
                afd.close();
                player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                player.prepare();
                // The player releases itself when playback ends, since no reference to it is kept.
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(final MediaPlayer mp) {
                        mp.release();
                    }
                });
                player.start();
            } catch (Exception ignored) {
            }
        }
        if (playVibrate) {
            try {
                Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(1000);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void deleteFavoriteComplete(boolean isDelete) {

    }

    /**
     * The pending result is finished only after the notification is posted, because the broadcast
     * may be torn down once finish is called.
     */
    @Override
    public void getFavoriteComplete(List<TranslateModel> listFavoriteModel) {
        entries = listFavoriteModel;
        showNotification();
        pendingResult.finish();
    }

    /**
     * On failure no notification is shown, but the pending result is still finished so the
     * broadcast completes.
     */
    @Override
    public void getFavoriteError() {
        pendingResult.finish();
    }
}
