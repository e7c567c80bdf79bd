package com.obderix.chinesetranslate.base;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Keeps every subscription a presenter starts, so onDetach can cut them all off from the view.
 */
public class BasePresenter {
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    protected CompositeDisposable getCompositeDisposable() {
        return compositeDisposable;
    }

    /**
     * Once disposed, the composite disposes anything added later at once, so a detached presenter
     * cannot start new subscriptions.
     */
    public void onDetach() {
        compositeDisposable.dispose();
    }
}
