/*
 * Pushes this SDK's stored consent decision into three ad SDKs: Google's consent library, MoPub
 * and Tapjoy. Each method builds a fresh Consent, asks isInfoUse, and sets the matching
 * personalized or non-personalized state. The results therefore also depend on the shared useArea
 * flag in Consent.
 */
package com.prilatec.sdk.userinfo.consent;

import android.content.Context;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.mopub.common.MoPub;
import com.mopub.common.privacy.PersonalInfoManager;
import com.tapjoy.TJPrivacyPolicy;

public class ConsentUtil {

    /**
     * Returns the same boolean it applied, with true meaning PERSONALIZED was set.
     */
    public static boolean setGoogleGdpr(Context mContext) {

        Consent consent = new Consent(mContext);

        if (consent.isInfoUse()) {
            ConsentInformation.getInstance(mContext).setConsentStatus(ConsentStatus.PERSONALIZED);

            return true;

        } else {
            ConsentInformation.getInstance(mContext).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
            return false;
        }
    }

    public static void setMopubGdpr(Context mContext) {

        Consent consent = new Consent(mContext);

        PersonalInfoManager pManager = MoPub.getPersonalInformationManager();

        if (consent.isInfoUse()) {

            pManager.grantConsent();

        } else {
            pManager.revokeConsent();

        }
    }

    public static void setTapjoyGdpr(Context mContext) {

        Consent consent = new Consent(mContext);

        TJPrivacyPolicy policy = TJPrivacyPolicy.getInstance();

        // When personal data may be used, Tapjoy is told the user is subject to GDPR with consent
        // "1". Otherwise both settings are cleared, with consent "0".
        if (consent.isInfoUse()) {
            policy.setSubjectToGDPR(true);
            policy.setUserConsent("1");

        } else {
            policy.setSubjectToGDPR(false);
            policy.setUserConsent("0");
        }
    }


    /**
     * Returns true for every input. type is never read, and the Consent built here is discarded.
     */
    public static boolean checkSupport(Context mContext, String type) {

        new Consent(mContext);

        return true;

    }

}
