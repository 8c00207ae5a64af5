/*
 * Gson takes T from the Retrofit method's declared return type, e.g. UsersMetadata for the
 * stations call.
 */
package com.calteto.syrifen_kernel.model;

import java.util.List;

/**
 * An API answer that lists items under "data".
 */
public class ApiResponseList<T> {
    private List<T> data;

    public List<T> getData() {
        return data;
    }
}
