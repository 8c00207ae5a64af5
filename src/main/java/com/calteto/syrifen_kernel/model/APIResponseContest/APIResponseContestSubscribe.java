/*
 * Gson fills contestId and userId from the response body by field name.
 */
package com.calteto.syrifen_kernel.model.APIResponseContest;

/**
 * The entry the API recorded for a contest.
 */
public class APIResponseContestSubscribe {
    private int contestId;
    private String userId;
}
