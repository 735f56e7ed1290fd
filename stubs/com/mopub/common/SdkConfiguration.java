/*
 * Stand-in for the MoPub SDK (not served).
 */
package com.mopub.common;

import com.mopub.common.logging.MoPubLog;

public class SdkConfiguration {
    SdkConfiguration() {
    }

    public static class Builder {
        /**
         * The ad unit id and log level are dropped.
         */
        public Builder(String adUnitId) {
        }

        public Builder withLogLevel(MoPubLog.LogLevel logLevel) {
            return this;
        }

        public SdkConfiguration build() {
            return new SdkConfiguration();
        }
    }
}
