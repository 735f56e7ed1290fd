/*
 * Stand-in for Facebook Audience Network (not served).
 */
package com.facebook.ads;

public class AdSettings {
    public static void setMixedAudience(boolean mixedAudience) {
    }
}
