/*
 * Stand-in for the shrunk OkHttp's Response (see k.java).
 */
package com.httpmodule;

import okhttp3.Response;

public class ak {
    private final Response response;

    ak(Response response) {
        this.response = response;
    }

    /** isSuccessful() */
    public boolean d() {
        return response.isSuccessful();
    }

    /** message() */
    public String e() {
        return response.message();
    }

    /** body() */
    public am h() {
        return new am(response.body());
    }
}
