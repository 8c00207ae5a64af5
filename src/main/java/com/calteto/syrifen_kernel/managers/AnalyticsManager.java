/*
 * Writes analytics events as info-level log lines instead of sending them anywhere.
 */
package com.calteto.syrifen_kernel.managers;

import android.content.Context;
import android.util.Log;

/**
 * Analytics events go to the log under the tag "Analytics".
 */
public class AnalyticsManager {

    public AnalyticsManager(Context context) {
    }

    public void logSessionStartedRestart(String stationId, String stationGroup) {
        // For example, station 7 in group rock logs "session_started_restart station=7
        // group=rock".
        Log.i("Analytics", "session_started_restart station=" + stationId + " group=" + stationGroup);
    }
}
