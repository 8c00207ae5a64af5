/*
 * Gson serializes the email and code fields as the JSON body of the activate call.
 */
package com.calteto.syrifen_kernel.rest.requests;

public class RequestActivateUser {
    private final String email;
    private final String code;

    public RequestActivateUser(String email, String code) {
        this.email = email;
        this.code = code;
    }
}
