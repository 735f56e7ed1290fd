/*
 * Stand-in for Facebook Audience Network (not served).
 */
package com.facebook.ads;

public class RewardData {
    public RewardData(String userId, String currency) {
    }
}
