/*
 * Stand-in for the Cauly SDK (not served; see standin.AdNetworks): the settings of an ad request.
 */
package com.fsn.cauly;

public class CaulyAdInfo {
    final String appCode;

    CaulyAdInfo(String appCode) {
        this.appCode = appCode;
    }
}
