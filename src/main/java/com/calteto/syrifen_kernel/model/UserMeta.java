/*
 * Keeps the user's id and token; RealmManager treats a non-null token as signed in.
 */
package com.calteto.syrifen_kernel.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The signed-in user, stored in Realm by sign-in.
 */
public class UserMeta extends RealmObject {
    @PrimaryKey
    private String id;
    private String jwt;

    public String getJwt() {
        return jwt;
    }
}
