/*
 * Reads and writes a few flags and values in the private shared preferences file "syrifen";
 * getters return false or null for keys never written.
 */
package com.calteto.syrifen_kernel.managers;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesManager {

    private static final String BANNERS_PLAYED = "bannersPlayed";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("syrifen", Context.MODE_PRIVATE);
    }

    public static boolean isBannersPlay(Context context) {
        return preferences(context).getBoolean(BANNERS_PLAYED, false);
    }

    public static void setCompletedBannersPlay(Context context, boolean played) {
        // apply updates the in-memory value at once and writes to disk in the background, so a
        // following read already sees the new value.
        preferences(context).edit().putBoolean(BANNERS_PLAYED, played).apply();
    }

    public static boolean isPlayerOnce(Context context) {
        return preferences(context).getBoolean("playerOnce", false);
    }

    public static String getFcmToken(Context context) {
        return preferences(context).getString("fcmToken", null);
    }
}
