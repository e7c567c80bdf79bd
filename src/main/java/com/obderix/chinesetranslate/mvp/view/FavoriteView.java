package com.obderix.chinesetranslate.mvp.view;

import com.obderix.chinesetranslate.entities.TranslateModel;

import java.util.List;

/**
 * Favorite view.
 * Contains three callbacks which are dedicated to getting the list of favorite records
 * and deleting a particular favorite record
 */

public interface FavoriteView {
    /**
     * Delivers favorite records as TranslateModel items; AlarmReceiver picks a random entry from
     * this list for its notification.
     */
    void getFavoriteComplete(List<TranslateModel> listFavoriteModel);
    void deleteFavoriteComplete(boolean isDelete);
    void getFavoriteError();
}
