/*
 * Stand-in for the MoPub SDK (not served).
 */
package com.mopub.nativeads;

public enum NativeErrorCode {
    NETWORK_NO_FILL, NETWORK_INVALID_STATE, UNSPECIFIED
}
