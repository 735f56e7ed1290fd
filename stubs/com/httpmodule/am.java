/*
 * Stand-in for the shrunk OkHttp's ResponseBody (see k.java).
 */
package com.httpmodule;

import java.io.IOException;

import okhttp3.ResponseBody;

public class am {
    private final ResponseBody body;

    am(ResponseBody body) {
        this.body = body;
    }

    /** string() */
    public String d() throws IOException {
        return body.string();
    }
}
