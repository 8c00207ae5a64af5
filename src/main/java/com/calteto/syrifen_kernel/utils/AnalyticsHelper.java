/*
 * Writes analytics as info log lines; bannerDisplay records which banner was shown for which
 * station.
 */
package com.calteto.syrifen_kernel.utils;

import android.util.Log;

/**
 * Analytics events go to the log under the tag "Analytics".
 */
public class AnalyticsHelper {

    public static void bannerDisplay(String stationId, String bannerIdentifier) {
        Log.i("Analytics", "banner_display station=" + stationId + " banner=" + bannerIdentifier);
    }
}
