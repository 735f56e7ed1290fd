/*
 * Stand-in for Google Mobile Ads (play-services-ads is not served; see standin.AdNetworks).
 */
package com.google.android.gms.ads.rewarded;

/**
 * No type or amount here, unlike the SDK's reward item.
 */
public class RewardItem {
}
