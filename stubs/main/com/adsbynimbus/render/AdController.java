/*
 * Stand-in for the Nimbus ad SDK's rendered ad (see ../Nimbus.java).
 */
package com.adsbynimbus.render;

import android.view.View;

public interface AdController {
    View getView();
}
