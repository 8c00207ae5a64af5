/*
 * Gives every fragment the BaseView loader and error methods by forwarding each one to the hosting
 * activity. One activity therefore owns the single loader and error display for all its fragments,
 * and that host must implement BaseView.
 */
package com.calteto.syrifen_kernel.ui.fragments;

import androidx.fragment.app.Fragment;

import com.calteto.syrifen_kernel.ui.views.BaseView;

import retrofit2.Response;

/**
 * A fragment whose loader and error popups are those of its activity.
 */
public abstract class BaseFragment extends Fragment implements BaseView {

    /**
     * requireActivity throws when the fragment is detached, and the cast fails if the host isn't a
     * BaseView.
     */
    private BaseView activity() {
        return (BaseView) requireActivity();
    }

    @Override
    public void showLoader() {
        activity().showLoader();
    }

    @Override
    public void hideLoader() {
        activity().hideLoader();
    }

    @Override
    public void showDatabaseError(Throwable throwable) {
        activity().showDatabaseError(throwable);
    }

    @Override
    public void showNoNetworkError(Throwable throwable) {
        activity().showNoNetworkError(throwable);
    }

    @Override
    public void showError(Response<?> response) {
        activity().showError(response);
    }
}
