/*
 * Writes one debug log line naming each lifecycle event of whatever owner it is registered with;
 * it keeps no state.
 */
package com.calteto.syrifen_kernel.utils;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Logs the lifecycle events of the whole app process.
 */
public class AppLifecycleObserver implements LifecycleEventObserver {

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        Log.d("AppLifecycle", "App " + event);
    }
}
