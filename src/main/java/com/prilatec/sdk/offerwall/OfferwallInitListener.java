/*
 * Callbacks telling whether the offerwall set-up succeeded, with an error text when it failed.
 */
package com.prilatec.sdk.offerwall;

public interface OfferwallInitListener {
    void onInitSuccess();

    void onInitFail(String error);
}
