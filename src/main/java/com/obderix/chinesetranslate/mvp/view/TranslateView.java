package com.obderix.chinesetranslate.mvp.view;

import com.obderix.chinesetranslate.entities.TranslateModel;

/**
 * Translate View.
 * Contains callbacks which are dedicated to showing result translation, error msg, etc.
 */

public interface TranslateView {
    /**
     * Each callback reports a finished lookup from one source, so the view can fill that source's
     * result area independently of the others.
     */
    void showMeanWordByGlosbeFinish(String textMean);
    void showMeanWordByGoogleFinish(String textMean);
    void showMeanWordByYandexFinish(String textMean);
    void showMeanWordByHistoryFinish(TranslateModel wordModel);
    void showMeanWordByNaverFinish(String textMean);
    void showMeanWordByDbFinish(TranslateModel wordModel);
    void showExistsWordInFavorite(boolean isFavorite);
    void showError(String textError);
}
