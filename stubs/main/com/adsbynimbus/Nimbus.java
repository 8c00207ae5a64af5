/*
 * Stand-in for the Nimbus ad SDK, an ad service that is not rebuilt here. Once initialised with
 * keys, a requested ad arrives as a plain blank view rendered into the given container; before
 * that, the request fails with a NimbusError.
 */
package com.adsbynimbus;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.adsbynimbus.render.AdController;

public class Nimbus {

    public static boolean testMode;
    public static String publisherKey;

    public interface Listener {
        void onAdRendered(AdController controller);

        void onError(NimbusError error);
    }

    public static void initialize(Context context, String publisherKey, String apiKey) {
        Nimbus.publisherKey = publisherKey;
    }

    public static void requestAd(ViewGroup container, String position, boolean video, Listener listener) {
        if (publisherKey == null) {
            listener.onError(new NimbusError("Nimbus is not initialized"));
            return;
        }
        // Adds a blank grey view and calls the listener at once, whereas the real SDK fetches an
        // ad over the network.
        View ad = new View(container.getContext());
        ad.setBackgroundColor(Color.LTGRAY);
        container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onAdRendered(() -> ad);
    }
}
