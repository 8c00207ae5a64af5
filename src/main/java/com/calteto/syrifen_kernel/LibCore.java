/*
 * Holds the host app's settings in one static instance that initCore builds and getCore returns.
 * Other parts of the kernel read through getCore: ApiManager for its base URL, MainActivity for
 * the station group and the Dagger module for the toggle. initCore must run before any of those
 * readers, since getCore returns null until then.
 */
package com.calteto.syrifen_kernel;

import com.calteto.syrifen_kernel.toggles.GlobalAppToggle;

/**
 * Settings of the app that hosts the kernel, set once at start by initCore.
 */
public class LibCore {

    /**
     * Null until initCore runs; a second initCore call replaces it with a new instance.
     */
    private static LibCore core;

    private final GlobalAppToggle globalAppToggle;
    private final String appName;
    private final String shareLink;
    private final String apiEndPoint;
    private final String stationGroup;
    private final String appId;

    private LibCore(GlobalAppToggle globalAppToggle, String appName, String shareLink,
                    String apiEndPoint, String stationGroup, String appId) {
        this.globalAppToggle = globalAppToggle;
        this.appName = appName;
        this.shareLink = shareLink;
        this.apiEndPoint = apiEndPoint;
        this.stationGroup = stationGroup;
        this.appId = appId;
    }

    public static void initCore(GlobalAppToggle globalAppToggle, String appName, String shareLink,
                                String apiEndPoint, String stationGroup, String appId) {
        core = new LibCore(globalAppToggle, appName, shareLink, apiEndPoint, stationGroup, appId);
    }

    public static LibCore getCore() {
        return core;
    }

    public GlobalAppToggle getGlobalAppToggle() {
        return globalAppToggle;
    }

    public String getApiEndPoint() {
        return apiEndPoint;
    }

    public String getStationGroup() {
        return stationGroup;
    }

    public String getAppId() {
        return appId;
    }
}
