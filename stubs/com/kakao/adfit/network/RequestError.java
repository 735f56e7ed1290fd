/*
 * Stand-in for the Kakao AdFit SDK's network error (not served by any registry).
 */
package com.kakao.adfit.network;

public class RequestError extends Exception {
    public RequestError(String message) {
        super(message);
    }

    public RequestError(Throwable cause) {
        super(cause);
    }
}
