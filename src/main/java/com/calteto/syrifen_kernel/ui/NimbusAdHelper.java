/*
 * Keeps one lazily created helper whose listener field is read when an ad result arrives, not when
 * the ad was requested. A result therefore goes to the newest listener, even for a request made
 * before the listener changed.
 */
package com.calteto.syrifen_kernel.ui;

import android.content.Context;
import android.view.ViewGroup;

import com.adsbynimbus.Nimbus;
import com.adsbynimbus.NimbusError;
import com.adsbynimbus.render.AdController;
import com.calteto.syrifen_kernel.ui.callbacks.NimbusAdListener;

/**
 * Requests Nimbus ads into a container and hands the result to the one listener set last.
 */
public class NimbusAdHelper {

    private static NimbusAdHelper instance;
    private NimbusAdListener listener;

    public static NimbusAdHelper getInstance() {
        if (instance == null) {
            instance = new NimbusAdHelper();
        }
        return instance;
    }

    public void setListener(NimbusAdListener listener) {
        this.listener = listener;
    }

    /**
     * Passes container, position and video flag to Nimbus.requestAd; a rendered ad goes to
     * onAdLoaded and a failure to onAdError, so setListener must have been called before either
     * arrives.
     */
    public void requestAd(Context context, ViewGroup container, String position, boolean video) {
        Nimbus.requestAd(container, position, video, new Nimbus.Listener() {
            @Override
            public void onAdRendered(AdController controller) {
                listener.onAdLoaded(controller);
            }

            @Override
            public void onError(NimbusError error) {
                listener.onAdError(error);
            }
        });
    }
}
