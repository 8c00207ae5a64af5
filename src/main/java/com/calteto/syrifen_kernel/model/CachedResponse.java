/*
 * Stores one key and its JSON text as a Realm row; RealmManager writes the row and parses it back.
 */
package com.calteto.syrifen_kernel.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * An API answer kept in Realm as JSON under a key, so a screen can be rebuilt without a request.
 */
public class CachedResponse extends RealmObject {
    @PrimaryKey
    private String key;
    private String json;

    /**
     * Realm needs this no-argument constructor to build the objects it reads.
     */
    public CachedResponse() {
    }

    public CachedResponse(String key, String json) {
        this.key = key;
        this.json = json;
    }

    public String getJson() {
        return json;
    }
}
