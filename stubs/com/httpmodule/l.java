/*
 * Stand-in for the shrunk OkHttp's Callback (see k.java).
 */
package com.httpmodule;

import java.io.IOException;

public interface l {
    /** onResponse */
    void a(k call, ak response) throws IOException;

    /** onFailure */
    void a(k call, IOException e);
}
