/*
 * Stand-in for the AdPie SDK (not served).
 */
package com.gomfactory.adpie.sdk.videoads;

public enum FinishState {
    COMPLETED, ERROR, SKIPPED
}
