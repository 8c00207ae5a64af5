/*
 * Stand-in for the Nimbus ad SDK's error (see Nimbus.java).
 */
package com.adsbynimbus;

public class NimbusError extends Exception {

    public NimbusError(String message) {
        super(message);
    }
}
