package com.obderix.chinesetranslate.mvp.view;

import com.obderix.chinesetranslate.entities.TranslateModel;

import java.util.List;

/**
 * History view.
 * Contains three callbacks which are dedicated to getting the list of history records
 * and deleting a particular history record
 */

public interface HistoryView {
    /**
     * Delivers history records.
     */
    void getHistoryComplete(List<TranslateModel> listHistoryModel);
    void deleteHistoryComplete(boolean isDelete);
    void getHistoryError();
}
