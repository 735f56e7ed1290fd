/*
 * Adapts the Fennera interstitial dialog to BaseInterstitial. loadInterstitial stores the caller's
 * objects, builds a full-screen dialog for the entry's pubid and starts its load. The dialog's
 * listener then reports back through nSuccessCode, show()/loadAd(), loadFailed() or loadClose().
 * Show() is called later to display that dialog and start the label, so it relies on a load having
 * built mInterstitialDialog first.
 */
package com.prilatec.sdk.interstitial;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.fennera.sdk.InterstitialDialog;
import com.fennera.sdk.Key;
import com.fennera.sdk.FenneraSDK;
import com.fennera.sdk.callback.iFenneraInterstitialAdCallback;

/**
 * Adapter that loads and shows a Fennera full-screen interstitial dialog for BaseInterstitial.
 */
public class InterstitialFennera {
    private AdEntry adEntry = null;
    private AdOption adOpt = null;
    private BaseInterstitial mInterstitial;
    private ARPMEntry mLabelEntry;
    /**
     * Shared by every instance and created only once, on the first load, with that load's adcode;
     * later loads with a different adcode keep using the first instance.
     */
    private static FenneraSDK fenneraSDK;
    private InterstitialDialog mInterstitialDialog;

    public String loadInterstitial(BaseInterstitial mInterstitial, AdEntry adEntry, AdOption adOpt,
            ARPMEntry mLabelEntry) {

        try {
            this.mInterstitial = mInterstitial;
            this.adOpt = adOpt;
            this.adEntry = adEntry;
            this.mLabelEntry = mLabelEntry;

            if (fenneraSDK == null) {
                fenneraSDK = new FenneraSDK(mInterstitial.getContext(), this.adEntry.getAdcode());
            }

            // The dialog is built on the current activity rather than the plain context, and its
            // unit id comes from getPubid, while the SDK above is created with getAdcode.
            mInterstitialDialog = (new InterstitialDialog(this.mInterstitial.getCurrentActivity())
                    .setType(Key.INTERSTITIAL_TYPE.FULL)
                    .setUnitId(this.adEntry.getPubid())
                    .build());
            mInterstitialDialog.setAdListener(new iFenneraInterstitialAdCallback() {
                @Override
                public void onLoadedAdInfo(boolean b, String s) {
                    if (b) {
                        LogUtil.write_Log(ADS.AD_FENNERA, "onLoadedAdInfo success ");
                        InterstitialFennera.this.mInterstitial.nSuccessCode = ADS.AD_FENNERA;

                        // A direct option shows the ad at once through BaseInterstitial.show();
                        // otherwise loadAd() hands the ready result back to the base class.
                        if (InterstitialFennera.this.adOpt.isDirect()) {
                            InterstitialFennera.this.mInterstitial.show();
                        } else {
                            InterstitialFennera.this.mInterstitial.loadAd();
                        }
                    } else {
                        LogUtil.write_Log(ADS.AD_FENNERA, "onLoadedAdInfo fail : " + s);
                        // Fennera Error
                        if (s.equals("No fill")) {
                            InterstitialFennera.this.mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
                        } else {
                            InterstitialFennera.this.mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
                        }
                    }
                }

                @Override
                public void onClosed() {
                    InterstitialFennera.this.mInterstitial.loadClose();
                }

                @Override
                public void onClickEvent(Key.INTERSTITIAL_KEYCODE interstitial_keycode) {
                    if (interstitial_keycode == Key.INTERSTITIAL_KEYCODE.CLOSE) {
                        // Close clicks need no handling here.
                    } else if (interstitial_keycode == Key.INTERSTITIAL_KEYCODE.ADCLICK) {
                        if (mInterstitialDialog != null)
                            mInterstitialDialog.close();
                    }
                }

                @Override
                public void onOpened() {
                }
            });
            mInterstitialDialog.loadAd();
        } catch (Exception exp) {
            // Any exception while building or loading the dialog is logged and reported as a
            // general failure instead of reaching the caller.
            LogUtil.write_Log(ADS.AD_FENNERA, "Exception loadInterstitial : " + exp.getMessage());
            this.mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }
        // The Fennera code is returned whether the load started or failed, so callers learn the
        // outcome only through the callbacks.
        return ADS.AD_FENNERA;
    }

    /**
     * Shows the dialog, then lets BaseInterstitial record the show, then starts the label for this
     * network with the entry passed at load time.
     */
    public void Show() {
        mInterstitialDialog.show();
        mInterstitial.showAd();

        // Label start.
        mInterstitial.mArpmLabel.labelInInterstitial(mLabelEntry, mInterstitial, ADS.AD_FENNERA);
    }
}
