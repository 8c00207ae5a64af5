/*
 * Shows and hides a busy indicator; the events presenter calls these around its request.
 */
package com.calteto.syrifen_kernel.ui.callbacks;

public interface LoadingCallback {
    void showLoader();

    void hideLoader();
}
