/*
 * Holds at most one view. bindView sets it and then calls init; unbindView clears it and then
 * calls terminate. Subclasses check hasView before using the view in async callbacks.
 */
package com.calteto.syrifen_kernel.ui.presenters;

import com.calteto.syrifen_kernel.ui.views.BaseView;

import retrofit2.Response;

/**
 * A presenter starts (init) when its view is bound and ends (terminate) when it is unbound.
 */
public abstract class BasePresenter<V extends BaseView> {

    private V view;

    public void bindView(V view) {
        this.view = view;
        init();
    }

    public void unbindView() {
        view = null;
        terminate();
    }

    public V getView() {
        return view;
    }

    public boolean hasView() {
        return view != null;
    }

    abstract void init();

    abstract void terminate();

    public boolean isResponseSuccessful(Response<?> response) {
        // Requires a non-null response, a 2xx code and a non-null body, so callers can then use
        // body() without a null check.
        return response != null && response.isSuccessful() && response.body() != null;
    }
}
