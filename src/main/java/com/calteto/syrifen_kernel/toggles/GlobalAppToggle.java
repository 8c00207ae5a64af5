/*
 * Reads three ad switches once, in the constructor, from a JSON raw resource and keeps them final,
 * while position and counter are plain mutable fields. The one instance LibCore holds is shared by
 * every injection, so those two values carry over from one screen to the next.
 */
package com.calteto.syrifen_kernel.toggles;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * Feature switches read from a JSON raw resource, plus the banner position and counter that the
 * ad area keeps while the app runs.
 */
public class GlobalAppToggle {

    private final boolean mIsAdsEnable;
    private final boolean mIsNimbusBannerAdsEnable;
    private final boolean mIsNimbusVideoAdsEnable;
    private int position;
    private int counter;

    public GlobalAppToggle(Context context, int rawId) {
        try (InputStream in = context.getResources().openRawResource(rawId)) {
            // The "\\A" delimiter makes next() return the whole stream as one token, so the entire
            // file reaches JSONObject.
            JSONObject toggles = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            // optBoolean gives false for a missing key, so an omitted switch means off.
            mIsAdsEnable = toggles.optBoolean("isAdsEnable");
            mIsNimbusBannerAdsEnable = toggles.optBoolean("isNimbusBannerAdsEnable");
            mIsNimbusVideoAdsEnable = toggles.optBoolean("isNimbusVideoAdsEnable");
        } catch (IOException | JSONException e) {
            // Read and parse errors become an unchecked exception, so construction fails outright
            // rather than leaving the switches unset.
            throw new IllegalStateException("Unreadable toggle resource", e);
        }
    }

    public boolean ismIsAdsEnable() {
        return mIsAdsEnable;
    }

    public boolean ismIsNimbusBannerAdsEnable() {
        return mIsNimbusBannerAdsEnable;
    }

    public boolean ismIsNimbusVideoAdsEnable() {
        return mIsNimbusVideoAdsEnable;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }
}
