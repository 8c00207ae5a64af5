/*
 * Stand-in for the AdsWizz SDK's configuration (see AdswizzSDK.java).
 */
package com.adswizz.sdk;

public class AdswizzSDKConfig {

    public final String appId;
    public final String installationId;

    public AdswizzSDKConfig(String appId, String installationId) {
        this.appId = appId;
        this.installationId = installationId;
    }
}
