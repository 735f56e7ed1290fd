/*
 * Stand-in for Google Mobile Ads' AdMob adapter (play-services-ads is not served): only its class
 * names the extras bundle of a request.
 */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
