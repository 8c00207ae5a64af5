/*
 * Records a station's audio event for RealmManager, which finds events by the stationId field and
 * takes the last one as the latest.
 */
package com.calteto.syrifen_kernel.model;

import com.calteto.syrifen_kernel.radio_service.AudioEventType;

import io.realm.RealmObject;

/**
 * A play or pause of a station, stored in Realm with its time in milliseconds.
 */
public class LocalAudioEvent extends RealmObject {
    private String stationId;
    private AudioEventType eventType;
    private long timestamp;

    public AudioEventType getEventType() {
        return eventType;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
