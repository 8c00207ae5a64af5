/*
 * Maps the poll and contest answers, which share one shape; an option in included belongs to the
 * Datum whose id equals its pollId.
 */
package com.calteto.syrifen_kernel.model.APIResponsePollInfo;

import java.util.List;

/**
 * Polls or contests under "data"; the options of their polls under "included".
 */
public class APIResponsePollInfo {
    private List<Datum> data;
    private List<Datum_> included;

    public List<Datum> getData() {
        return data;
    }

    public List<Datum_> getIncluded() {
        return included;
    }
}
