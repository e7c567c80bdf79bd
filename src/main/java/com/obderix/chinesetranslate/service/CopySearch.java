/*
 * Runs as a started service that listens for clipboard changes for its whole lifetime. On each
 * change it reads the first clip item as trimmed text. While the copy setting is on, it hands a
 * non-empty result either to SearchService, through two preference values, or to
 * DictionaryActivity, as intent extras together with the source and target language codes.
 */
package com.obderix.chinesetranslate.service;

import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.obderix.chinesetranslate.activity.DictionaryActivity;
import com.obderix.chinesetranslate.common.Def;
import com.obderix.chinesetranslate.common.SharedPreferencesControl;
import com.obderix.chinesetranslate.common.Util;

/**
 * Watches the clipboard while copy-to-translate is on. Copied text goes to the bubble's search
 * window when SearchService runs, otherwise to the dictionary popup.
 */
public class CopySearch extends Service {

    private ClipboardManager clipboardManager;
    /**
     * Kept as one field so onDestroy removes the same listener instance that onCreate added.
     */
    private final ClipboardManager.OnPrimaryClipChangedListener clipChangedListener = this::onClipChanged;

    @Override
    public void onCreate() {
        super.onCreate();
        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Without a clipboard service no listener is added, and the service stays idle.
        if (clipboardManager != null) {
            clipboardManager.addPrimaryClipChangedListener(clipChangedListener);
        }
    }

    @Override
    public void onDestroy() {
        if (clipboardManager != null) {
            clipboardManager.removePrimaryClipChangedListener(clipChangedListener);
        }
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void onClipChanged() {
        // The setting is read on every change, so turning it off stops translation while the
        // service keeps running.
        if (!SharedPreferencesControl.getStateCopy(getApplicationContext())) {
            return;
        }
        // clipboardManager cannot be null here, because the listener is only registered when the
        // manager was found.
        ClipData clip = clipboardManager.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return;
        }
        // Only the first item is used; coerceToText also turns a URI or intent item into text.
        CharSequence copied = clip.getItemAt(0).coerceToText(this);
        String text = copied == null ? "" : copied.toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (Util.IsMyServiceRunning(this, SearchService.class)) {
            // SearchService reads both values on its next start command and opens its window.
            SharedPreferencesControl.setWordService(getApplicationContext(), text);
            SharedPreferencesControl.setOpenSearchWindows(getApplicationContext(), true);
            startService(new Intent(this, SearchService.class));
        } else {
            Intent intent = new Intent(this, DictionaryActivity.class);
            // Starting an activity from a service context needs a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Def.EXTRA_WORD_TRANSLATE, text);
            intent.putExtra(Def.EXTRA_FROM_TRANSLATE, Util.getLanguageCodeFrom(this));
            intent.putExtra(Def.EXTRA_TO_TRANSLATE, Util.getLanguageCodeTo(this));
            startActivity(intent);
        }
    }
}
