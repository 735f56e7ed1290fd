/*
 * Stand-in for the ironSource mediation SDK (not served).
 */
package com.ironsource.mediationsdk;

public class ISBannerSize {
    public static final ISBannerSize BANNER = new ISBannerSize();
}
