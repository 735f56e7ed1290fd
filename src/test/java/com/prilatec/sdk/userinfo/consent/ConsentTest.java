/*
 * Checks that a GDPR choice saved through Consent is read back by a fresh Consent, and that
 * ConsentUtil passes it on to the Google consent library, MoPub and Tapjoy, first for refusal and
 * then for agreement.
 */
package com.prilatec.sdk.userinfo.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.mopub.common.MoPub;
import com.tapjoy.TJPrivacyPolicy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void consentIsKeptAndReachesEachNetwork() {
        // Creating a new Consent each time shows that the choice is stored rather than held in one
        // instance.
        new Consent(context).setGdprConsent(false);
        assertEquals(Consent.GDPRConsentStatus.NO, new Consent(context).getGdprConsent());
        // setGoogleGdpr returns whether consent was given: false maps to NON_PERSONALIZED and true
        // to PERSONALIZED. Tapjoy's user consent reads "0" or "1" to match.
        assertFalse(ConsentUtil.setGoogleGdpr(context));
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(context).getConsentStatus());
        ConsentUtil.setMopubGdpr(context);
        assertFalse(MoPub.getPersonalInformationManager().canCollectPersonalInformation());
        ConsentUtil.setTapjoyGdpr(context);
        assertEquals("0", TJPrivacyPolicy.getInstance().getUserConsent());

        new Consent(context).setGdprConsent(true);
        assertTrue(ConsentUtil.setGoogleGdpr(context));
        assertEquals(ConsentStatus.PERSONALIZED, ConsentInformation.getInstance(context).getConsentStatus());
        ConsentUtil.setMopubGdpr(context);
        assertTrue(MoPub.getPersonalInformationManager().canCollectPersonalInformation());
        ConsentUtil.setTapjoyGdpr(context);
        assertEquals("1", TJPrivacyPolicy.getInstance().getUserConsent());
    }
}
