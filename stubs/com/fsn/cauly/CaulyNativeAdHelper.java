/*
 * Stand-in for the Cauly SDK (not served).
 */
package com.fsn.cauly;

public class CaulyNativeAdHelper {
    private static final CaulyNativeAdHelper instance = new CaulyNativeAdHelper();

    public static CaulyNativeAdHelper getInstance() {
        return instance;
    }

    public void destroy() {
    }
}
