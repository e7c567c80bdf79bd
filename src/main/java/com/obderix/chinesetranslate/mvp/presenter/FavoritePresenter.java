/*
 * Loads and deletes favorite words through AppModel and reports the results to a FavoriteView.
 * Each method subscribes to a model stream, moves its callbacks to the Android main thread with
 * observeOn, and adds the subscription to the composite disposable from BasePresenter.
 */
package com.obderix.chinesetranslate.mvp.presenter;

import android.content.Context;

import com.obderix.chinesetranslate.base.BasePresenter;
import com.obderix.chinesetranslate.mvp.model.AppModel;
import com.obderix.chinesetranslate.mvp.view.FavoriteView;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class FavoritePresenter extends BasePresenter {
    private FavoriteView favoriteView;
    private AppModel appModel;

    public FavoritePresenter(Context context, FavoriteView favoriteView) {
        this.favoriteView = favoriteView;
        appModel = new AppModel(context);
    }

    /**
     * On success the words go straight to the view; any failure becomes getFavoriteError, and the
     * error itself is not passed on.
     */
    public void getFavorite() {
        getCompositeDisposable().add(

                appModel.getFavorite()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(

                                words ->
                                        favoriteView.getFavoriteComplete(words),

                                error ->
                                        favoriteView.getFavoriteError())
        );
    }

    /**
     * Errors are swallowed, so a failed delete sends no callback to the view.
     */
    public void deleteAllFavorite() {
        getCompositeDisposable().add(

                appModel.deleteAllFavorite()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(

                                b ->
                                        favoriteView.deleteFavoriteComplete(b),

                                error -> {}
                        )
        );
    }

    /**
     * Uses the same deleteFavoriteComplete callback as deleteAllFavorite, so the view cannot tell
     * which delete finished.
     */
    public void deleteWordFavoriteById(String id) {
        getCompositeDisposable().add(

                appModel.removeWordFromFavorite(id)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(

                                b ->
                                        favoriteView.deleteFavoriteComplete(b),

                                error -> {}
                        )
        );
    }
}
