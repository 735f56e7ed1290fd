/*
 * Stand-in for the Tapjoy SDK (not served).
 */
package com.tapjoy;

public interface TJConnectListener {
    void onConnectSuccess();

    void onConnectFailure();
}
