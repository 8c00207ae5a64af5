/*
 * Stand-in for the AdsWizz audio-ad SDK, an ad service that is not rebuilt here: it only keeps the
 * configuration it was initialised with.
 */
package com.adswizz.sdk;

import android.content.Context;

public class AdswizzSDK {

    public static final AdswizzSDK INSTANCE = new AdswizzSDK();

    public AdswizzSDKConfig config;

    /**
     * Only stores the config, while the real SDK also starts its ad services.
     */
    public void initialize(Context context, AdswizzSDKConfig config) {
        this.config = config;
    }
}
