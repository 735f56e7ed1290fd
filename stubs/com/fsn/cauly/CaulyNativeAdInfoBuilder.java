/*
 * Stand-in for the Cauly SDK (not served; see standin.AdNetworks).
 */
package com.fsn.cauly;

public class CaulyNativeAdInfoBuilder extends CaulyAdInfoBuilder {
    public CaulyNativeAdInfoBuilder(String appCode) {
        super(appCode);
    }

    public CaulyNativeAdInfoBuilder iconImageID(int id) {
        return this;
    }

    public CaulyNativeAdInfoBuilder mainImageID(int id) {
        return this;
    }
}
