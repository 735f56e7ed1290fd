/*
 * Stand-in for the Kakao AdFit SDK's network request (not served by any registry): a GET of one
 * URL whose answer the subclass parses. RequestQueue runs it.
 */
package com.kakao.adfit.network;

public abstract class Request<T> {
    private final String url;
    private final Response.ErrorListener errorListener;
    private volatile boolean canceled;

    protected Request(String url, Response.ErrorListener errorListener) {
        this.url = url;
        this.errorListener = errorListener;
    }

    public String getUrl() {
        return url;
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    /** Turns the body of the answer into the result; runs on the queue's thread. */
    protected abstract Response<T> parseNetworkResponse(byte[] data);

    protected abstract void deliverResponse(T response);

    public void deliverError(RequestError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }
}
