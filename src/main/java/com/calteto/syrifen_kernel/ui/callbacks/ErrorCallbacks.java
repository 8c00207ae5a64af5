/*
 * Three ways a screen reports failure: a local storage error, a network failure, or an
 * unsuccessful Retrofit HTTP response.
 */
package com.calteto.syrifen_kernel.ui.callbacks;

import retrofit2.Response;

public interface ErrorCallbacks {
    void showDatabaseError(Throwable throwable);

    void showNoNetworkError(Throwable throwable);

    void showError(Response<?> response);
}
