/*
 * Joins the loader and error callbacks into the one contract that screens implement and presenters
 * call.
 */
package com.calteto.syrifen_kernel.ui.views;

import com.calteto.syrifen_kernel.ui.callbacks.ErrorCallbacks;
import com.calteto.syrifen_kernel.ui.callbacks.LoadingCallback;

public interface BaseView extends LoadingCallback, ErrorCallbacks {
}
