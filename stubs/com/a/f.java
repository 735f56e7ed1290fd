/*
 * Stand-in for the shrunk Picasso's Callback (see p.java).
 */
package com.a;

public interface f {
    /** onSuccess */
    void a();

    /** onError */
    void a(Throwable t);
}
