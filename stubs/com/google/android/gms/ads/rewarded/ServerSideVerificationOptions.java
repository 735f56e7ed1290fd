/*
 * Stand-in for Google Mobile Ads (play-services-ads is not served; see standin.AdNetworks).
 */
package com.google.android.gms.ads.rewarded;

public class ServerSideVerificationOptions {
    ServerSideVerificationOptions() {
    }

    public static class Builder {
        /**
         * The user ID is dropped here; the SDK sends it with its reward callback.
         */
        public Builder setUserId(String userId) {
            return this;
        }

        public ServerSideVerificationOptions build() {
            return new ServerSideVerificationOptions();
        }
    }
}
