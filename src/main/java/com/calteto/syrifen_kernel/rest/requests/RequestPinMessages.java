/*
 * Gson serializes stationId as the JSON body of the pinned-message call.
 */
package com.calteto.syrifen_kernel.rest.requests;

public class RequestPinMessages {
    private final String stationId;

    public RequestPinMessages(String stationId) {
        this.stationId = stationId;
    }
}
