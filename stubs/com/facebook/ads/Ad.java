/*
 * Stand-in for Facebook Audience Network (not served; see standin.AdNetworks).
 */
package com.facebook.ads;

public interface Ad {
    void destroy();
}
