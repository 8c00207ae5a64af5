/*
 * Maps the pinned message text; RealmManager caches it as JSON under a "pin:" key for each
 * station.
 */
package com.calteto.syrifen_kernel.model;

public class PinMessageResponse {
    private String message;

    public String getMessage() {
        return message;
    }
}
