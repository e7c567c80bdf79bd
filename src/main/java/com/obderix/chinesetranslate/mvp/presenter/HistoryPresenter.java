/*
 * Loads and deletes history words through AppModel and reports the results to a HistoryView. Each
 * method subscribes to a model stream, moves its callbacks to the Android main thread with
 * observeOn, and adds the subscription to the composite disposable from BasePresenter.
 */
package com.obderix.chinesetranslate.mvp.presenter;

import android.content.Context;

import com.obderix.chinesetranslate.base.BasePresenter;
import com.obderix.chinesetranslate.mvp.model.AppModel;
import com.obderix.chinesetranslate.mvp.view.HistoryView;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class HistoryPresenter extends BasePresenter {
    private HistoryView historyView;
    private AppModel appModel;

    public HistoryPresenter(Context context, HistoryView historyView) {
        this.historyView = historyView;
        appModel = new AppModel(context);
    }

    /**
     * On success the words go straight to the view; any failure becomes getHistoryError, and the
     * error itself is not passed on.
     */
    public void getHistory() {
        getCompositeDisposable().add(

                appModel.getHistory()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(

                                words ->
                                        historyView.getHistoryComplete(words),

                                error ->
                                        historyView.getHistoryError())
        );
    }

    /**
     * Errors are swallowed, so a failed clear sends no callback to the view.
     */
    public void deleteAllHistory() {
        getCompositeDisposable().add(

                appModel.deleteAllHistory()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(

                                b ->
                                        historyView.deleteHistoryComplete(b),

                                error -> {}
                        )
        );
    }

    /**
     * Uses the same deleteHistoryComplete callback as deleteAllHistory, so the view cannot tell
     * which delete finished; a failure sends no callback.
     */
    public void deleteWordHistory(String id) {
        getCompositeDisposable().add(

                appModel.deleteWordHistory(id)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(

                                b ->
                                        historyView.deleteHistoryComplete(b),

                                error -> {}
                        )
        );
    }
}
