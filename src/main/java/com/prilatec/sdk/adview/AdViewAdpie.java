/*
 * Loads one AdPie banner into a BaseAdView host. loadAdview initializes the AdPie SDK on first
 * use, creates a full-width, wrap-height ad view and requests the slot. The listener adds the
 * centered view to the host and reports success, maps each failure to no-fill or failure, and
 * reports clicks. onDestroy releases the ad view.
 */
package com.prilatec.sdk.adview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.gomfactory.adpie.sdk.AdPieSDK;
import com.gomfactory.adpie.sdk.AdView;
import com.fennera.sdk.RectBannerView;

public class AdViewAdpie {
  private AdEntry adEntry = null;
  private Context mContext = null;
  private BaseAdView mAdview;
  private ARPMEntry mLabelEntry;
  private AdView adView;
  private RectBannerView rv = null;
  private RelativeLayout relativeLayout = null;

  public View loadAdview(BaseAdView view, AdEntry adEntry, ARPMEntry labelEntry) {
    try {
      mAdview = view;
      this.adEntry = adEntry;
      mContext = view.getContext();
      mLabelEntry = labelEntry;

      // AdPieSDK is a process-wide singleton, so it is initialized with the entry's ad code only
      // on the first load; later entries with another ad code reuse that first initialization.
      if (!AdPieSDK.getInstance().isInitialized()) {
        AdPieSDK.getInstance().initialize(mAdview.getContext(), this.adEntry.getAdcode());
      }

      adView = new AdView(mAdview.getContext());

      // The host's layout params object is handed to the ad view with its size overwritten. If it
      // is null, the resulting exception is reported as TYPE_FAIL.
      ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
      layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
      layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
      adView.setLayoutParams(layoutParams);

      adView.setAdListener(new AdView.AdListener() {
        /**
         * Called when an ad is loaded.
         */
        public void onAdLoaded() {
          LogUtil.write_Log(ADS.AD_ADPIE, "onAdLoaded");
          mAdview.addView(mAdview.setPlaceCenter(adView, AdViewAdpie.this.adEntry));
          mAdview.loadSuccess(AdViewAdpie.this.adEntry);
        }

        /**
         * Called when an ad request failed.
         */
        public void onAdFailedToLoad(int errorCode) {
          LogUtil.write_Log(ADS.AD_ADPIE,
              "onAdFailedToLoad : " + errorCode);
          // Code 100 is AdPie's no fill.
          if (errorCode == 100) {
            mAdview.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), AdViewAdpie.this.adEntry);
          } else {
            mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), AdViewAdpie.this.adEntry);
          }
        }

        /**
         * Called when an ad is clicked.
         */
        public void onAdClicked() {
          mAdview.loadClicked(AdViewAdpie.this.adEntry);
        }
      });
      // The slot id comes from the entry's pubid, while the ad code is used only for SDK
      // initialization.
      adView.setSlotId(this.adEntry.getPubid());
      adView.load();

    } catch (Exception e) {
      LogUtil.write_Log(ADS.AD_ADPIE,
          "Exception loadAdview : " + e.getMessage());
      mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), this.adEntry);
    }

    return rv;
  }

  public void onDestroy() {
    if (adView != null) {
      adView.destroy();
      // Clearing the field makes a repeated onDestroy a no-op.
      adView = null;
    }
  }
}
