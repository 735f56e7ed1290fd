/*
 * Stand-in for the Tapjoy SDK's privacy settings (not served): keeps what the app sets.
 */
package com.tapjoy;

public class TJPrivacyPolicy {
    private static final TJPrivacyPolicy instance = new TJPrivacyPolicy();
    private boolean belowConsentAge;
    private boolean subjectToGDPR;
    private String userConsent;

    public static TJPrivacyPolicy getInstance() {
        return instance;
    }

    public void setBelowConsentAge(boolean belowConsentAge) {
        this.belowConsentAge = belowConsentAge;
    }

    public void setSubjectToGDPR(boolean subjectToGDPR) {
        this.subjectToGDPR = subjectToGDPR;
    }

    public void setUserConsent(String userConsent) {
        this.userConsent = userConsent;
    }

    public String getUserConsent() {
        return userConsent;
    }
}
