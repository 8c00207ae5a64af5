/*
 * Receives the result of a Nimbus ad load: either a controller for the rendered ad or the error.
 */
package com.calteto.syrifen_kernel.ui.callbacks;

import androidx.annotation.NonNull;

import com.adsbynimbus.NimbusError;
import com.adsbynimbus.render.AdController;

public interface NimbusAdListener {
    void onAdLoaded(AdController ad);

    void onAdError(@NonNull NimbusError error);
}
