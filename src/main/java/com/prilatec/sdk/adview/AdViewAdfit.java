/*
 * Loads one Adfit banner into a BaseAdView host and passes its outcome back to that host.
 * loadAdview stores the host, entry and label entry, builds the banner with the entry's ad code
 * and starts the load. The listener then does one of three things: it adds the centered banner to
 * the host, labels it and reports success; or it destroys the banner and reports a no-fill or a
 * failure; or it reports a click. The lifecycle methods forward to the banner once it exists.
 */
package com.prilatec.sdk.adview;

import android.view.View;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.kakao.adfit.ads.AdListener;
import com.kakao.adfit.ads.ba.BannerAdView;

public class AdViewAdfit {
  private BannerAdView adfitAdView = null;
  private AdEntry adEntry = null;
  private BaseAdView mAdview;
  private ARPMEntry mLabelEntry;

  public View loadAdview(BaseAdView view, AdEntry adEntry, ARPMEntry labelEntry) {
    mAdview = view;
    this.adEntry = adEntry;
    mLabelEntry = labelEntry;

    try {
      // The banner is built on the host's current activity. Any exception while building it or
      // starting the load is reported to the host as TYPE_FAIL by the catch below.
      adfitAdView = new BannerAdView(view.getCurrentActivity());
      adfitAdView.setClientId(adEntry.getAdcode());
      adfitAdView.setAdListener(new AdListener() {
        @Override
        public void onAdLoaded() {
          LogUtil.write_Log(ADS.AD_ADFIT, "banner AD loaded.");
          mAdview.addView(mAdview.setPlaceCenter(adfitAdView, AdViewAdfit.this.adEntry));
          mAdview.mArpmLabel.labelInBanner(mLabelEntry, mAdview,
              ADS.AD_ADFIT);
          mAdview.loadSuccess(AdViewAdfit.this.adEntry);
        }

        @Override
        public void onAdFailed(int errCode) {
          // The failed banner is released before the host is told of the failure.
          adfitAdView.destroy();
          LogUtil.write_Log(ADS.AD_ADFIT,
              "banner onAdFailed : " + getErrorMessage(errCode));

          // 302: no ad
          if (errCode == 302) {
            mAdview.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), AdViewAdfit.this.adEntry);
          } else {
            mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), AdViewAdfit.this.adEntry);
          }
        }

        @Override
        public void onAdClicked() {
          LogUtil.write_Log(ADS.AD_ADFIT, "banner AD clicked.");
          mAdview.loadClicked(AdViewAdfit.this.adEntry);
        }

      });
      adfitAdView.loadAd();

    } catch (Exception e) {
      LogUtil.write_Log(ADS.AD_ADFIT,
          "Exception loadAdview : " + e.getMessage());
      mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), this.adEntry);
    }

    // Returned as soon as the load starts, before any callback; it reaches the host's layout only
    // through onAdLoaded.
    return adfitAdView;
  }

  public void onResume() {
    if (adfitAdView != null) {
      adfitAdView.resume();
    }
  }

  public void onPause() {
    if (adfitAdView != null) {
      adfitAdView.pause();
    }
  }

  public void onDestroy() {
    if (adfitAdView != null) {
      adfitAdView.destroy();
    }
  }

  private String getErrorMessage(int errorCode) {
    switch (errorCode) {
      case 202:
        return "Ad request failed";
      case 601:
        return "Error inside SDK";
      case 301:
        return "Invalid ad response received";
      case 302:
        return "No Ad";
      case 501:
        return "Failed to load ad";
      default:
        // Codes other than the five listed get no description, and the caller logs only this text,
        // not the number.
        return "";
    }
  }
}
