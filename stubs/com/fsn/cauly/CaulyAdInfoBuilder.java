/*
 * Stand-in for the Cauly SDK (not served; see standin.AdNetworks).
 */
package com.fsn.cauly;

public class CaulyAdInfoBuilder {
    private final String appCode;

    public CaulyAdInfoBuilder(String appCode) {
        this.appCode = appCode;
    }

    /**
     * These setters change nothing; only the app code reaches the built info.
     */
    public CaulyAdInfoBuilder effect(String effect) {
        return this;
    }

    public CaulyAdInfoBuilder banner_interval(boolean bannerInterval) {
        return this;
    }

    public CaulyAdInfoBuilder setBannerSize(int width, int height) {
        return this;
    }

    public CaulyAdInfoBuilder gdprConsentAvailable(boolean available) {
        return this;
    }

    public CaulyAdInfoBuilder tagForChildDirectedTreatment(boolean childDirected) {
        return this;
    }

    public CaulyAdInfoBuilder age(String age) {
        return this;
    }

    public CaulyAdInfoBuilder gender(String gender) {
        return this;
    }

    public CaulyAdInfo build() {
        return new CaulyAdInfo(appCode);
    }
}
