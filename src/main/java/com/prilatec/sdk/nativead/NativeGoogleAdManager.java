/*
 * Loads a Google Ad Manager native ad through an AdLoader and binds it into the
 * UnifiedNativeAdView of the BaseNativeAd's container. loadNativeAd first destroys any ad it still
 * holds and attaches the inner container. It then builds a loader whose unified-ad callback maps
 * headline, body, call to action, icon and media onto views taken from the BaseNativeAd. Next it
 * sets the process-wide request configuration and sends a PublisherAdRequest, adding
 * non-personalized extras when the consent check returns false. Outcomes and clicks go back
 * through loadSuccess, loadFailed and onClicked. nativeOnDestroy drops the loader and destroys the
 * held ad, and a callback that arrives afterwards returns early.
 */
package com.prilatec.sdk.nativead;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.Common;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.userinfo.consent.ConsentUtil;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.Arrays;
import java.util.List;

public class NativeGoogleAdManager {
    //google-native
    private AdLoader admanagerNativeAd;
    /**
     * The ad from the last successful load; it is destroyed before the next load and in
     * nativeOnDestroy.
     */
    private UnifiedNativeAd admanagerNativeView;
    /**
     * Receives every result and click callback for this loader.
     */
    private BaseNativeAd mNativeAd;

    private ARPMEntry mLabelEntry;

    /**
     * Only the BaseNativeAd, the ad entry, gg_nativeAdView, iconImage and ad_call_to_action are
     * read; the asset views registered on adView come from the BaseNativeAd's getters. The result
     * arrives asynchronously through the loader's callbacks.
     */
    public void loadNativeAd(final BaseNativeAd mNativeAdin, AdEntry adListEntry, ViewGroup adChoicesContainer, CustomNativeIconView iconImage, TextView tv_title, TextView tv_text, CustomNativeImageView gg_nativeAdView, ViewGroup mAdContainer, Button ad_call_to_action, ARPMEntry label) {
        this.mNativeAd = mNativeAdin;
        this.mLabelEntry = label;

        // Frees the previously shown ad before requesting another, so at most one UnifiedNativeAd
        // is held at a time.
        if (admanagerNativeView != null) {
            admanagerNativeView.destroy();
        }
        admanagerNativeView = null;

        // This container setup runs outside the try block, so an exception here reaches the caller
        // instead of being reported through loadFailed.
        CustomNativeAdLayout customNativeAdContainer = mNativeAdin.getNativeAdContainer();
        customNativeAdContainer.init(ADS.AD_GOOGLE_ADMANAGER);
        UnifiedNativeAdView adView = customNativeAdContainer.getAdmobLayout();
        adView.addView(mNativeAdin.getNativeAdInnerContainer());

        try {
            // The loader is kept in a field so the callback can check that it was not cleared and
            // whether it is still loading.
            admanagerNativeAd = new AdLoader.Builder(mNativeAdin.getContext(), adListEntry.getAdcode())

                    .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        @Override
                        public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                            // An ad that arrives after nativeOnDestroy dropped the loader is not used.
                            if (admanagerNativeAd == null) {
                                return;
                            }
                            // A null ad, or a loader that still reports loading, is reported as
                            // TYPE_FAIL and nothing is shown.
                            if (unifiedNativeAd == null || admanagerNativeAd.isLoading()) {
                                LogUtil.write_Log(ADS.AD_GOOGLE_ADMANAGER,"native AD onAdFailedToLoad isLoading");
                                mNativeAd.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
                                return;
                            }
                            LogUtil.write_Log(ADS.AD_GOOGLE_ADMANAGER,"native AD loaded.");
                            // Kept so that the next load or nativeOnDestroy can destroy it.
                            admanagerNativeView = unifiedNativeAd;
                            // Success is reported before the views are filled in below.
                            mNativeAd.loadSuccess();
                            gg_nativeAdView.init(ADS.AD_GOOGLE_ADMANAGER);
                            VideoController vc = admanagerNativeView.getVideoController();

                            // The video callback only delegates to super, so a video ad gets no
                            // handling here beyond the log line.
                            if (vc.hasVideoContent()) {
                                LogUtil.write_Log(ADS.AD_GOOGLE_ADMANAGER,"native Video AD loaded.");
                                vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                                    @Override
                                    public void onVideoEnd() {
                                        super.onVideoEnd();
                                    }
                                });
                            } else {
                                LogUtil.write_Log(ADS.AD_GOOGLE_ADMANAGER,"native Video AD Not loaded.");
                            }

                            gg_nativeAdView.setVisibility(View.VISIBLE);
                            MediaView googleMediaView = gg_nativeAdView.getGoogleMediaView();
                            // Set other ad assets.
                            adView.setMediaView(googleMediaView);
                            // Registering these views on adView lets the setNativeAd call at the
                            // end bind each asset to its view.
                            adView.setHeadlineView(mNativeAdin.getTitleText());
                            adView.setBodyView(mNativeAdin.getBodyText());
                            adView.setCallToActionView(mNativeAdin.getAdCallToAction());
                            adView.setIconView(mNativeAdin.getIconImage());

                            // With no call-to-action text the registered button is hidden.
                            // Otherwise the ad_call_to_action parameter is made visible and the
                            // text is set on the registered button.
                            if(unifiedNativeAd.getCallToAction() == null) {
                                adView.getCallToActionView().setVisibility(View.INVISIBLE);
                            } else {
                                ad_call_to_action.setVisibility(View.VISIBLE);
                                ((Button) adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
                            }

                            String titleString = unifiedNativeAd.getHeadline();
                            String bodyString = unifiedNativeAd.getBody();

                            ((TextView) adView.getHeadlineView()).setText(titleString);
                            ((TextView) adView.getBodyView()).setText(bodyString);
                            ((Button) adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());

                            // Prepares the icon view for this network before the icon container is
                            // looked up through adView.
                            iconImage.init(ADS.AD_GOOGLE_ADMANAGER);

                            NativeAd.Image icon = unifiedNativeAd.getIcon();
                            // With no icon, GONE frees the icon's space. Otherwise the registered
                            // icon view must be a ViewGroup, because a new ImageView holding the
                            // drawable is added to it.
                            if(icon == null) {
                                adView.getIconView().setVisibility(View.GONE);
                            } else {
                                ViewGroup iconContainer = (ViewGroup) adView.getIconView();
                                // Add the content ad's icon asset view.
                                ImageView iconImg = new ImageView(iconContainer.getContext());
                                iconImg.setImageDrawable(icon.getDrawable());
                                iconContainer.addView(iconImg);

                                adView.getIconView().setVisibility(View.VISIBLE);
                            }

                            // Called last, once every asset view is registered and filled, so the
                            // ad is bound to complete views.
                            adView.setNativeAd(unifiedNativeAd);

                        }
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdOpened() {
                            LogUtil.write_Log(ADS.AD_GOOGLE_ADMANAGER,"native AD onAdOpened()");
                        }

                        @Override
                        public void onAdClicked() {
                            LogUtil.write_Log(ADS.AD_GOOGLE_ADMANAGER,"native AD onAdClicked() - AdListener ");
                            // Clicks arrive through the AdListener and are forwarded with the
                            // network id.
                            mNativeAd.onClicked(ADS.AD_GOOGLE_ADMANAGER);
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            LogUtil.write_Log(ADS.AD_GOOGLE_ADMANAGER,"native AD onAdFailedToLoad : " + errorCode);
                            // ERROR_CODE_NO_FILL maps to TYPE_NOFILL; any other code maps to
                            // TYPE_FAIL.
                            if(AdRequest.ERROR_CODE_NO_FILL == errorCode) {
                                mNativeAd.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
                            } else {
                                mNativeAd.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
                            }
                        }
                    })
                    .withNativeAdOptions(new NativeAdOptions.Builder().build())
                    .build();

            // A new configuration is built on each call and applied through MobileAds, which is
            // process-wide. It therefore replaces whatever an earlier load set.
            RequestConfiguration configuration = new RequestConfiguration.Builder().build();
            if(!Common.getGgTestDeviceid().isEmpty()) {
                // Arrays.asList wraps the single configured id as a one-element list.
                List<String> testDeviceIds = Arrays.asList(Common.getGgTestDeviceid());
                configuration = configuration.toBuilder().setTestDeviceIds(testDeviceIds).build();
            }

            // Child-directed treatment is tagged only when the option is on; otherwise the
            // configuration leaves the tag unset.
            if(mNativeAdin.adOpt.isChildDirected()) {
                configuration = configuration.toBuilder().setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE).build();
            }

            MobileAds.setRequestConfiguration(configuration);

            PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
            PublisherAdRequest request = null;
            Bundle extras = new Bundle();
            // When setGoogleGdpr returns true the request carries no extras. Otherwise it adds
            // npa=1 through the AdMobAdapter extras bundle, which asks for non-personalized ads.
            if (ConsentUtil.setGoogleGdpr(mNativeAdin.getContext())) {
                request = builder.build();
            } else {
                extras.putString("npa", "1");
                request = builder
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            }
            // The request runs asynchronously; its outcome reaches the callbacks attached to the
            // loader above.
            admanagerNativeAd.loadAd(request);
        } catch(Exception e) {
            // Covers failures while building the loader, configuration or request, and reports
            // them as TYPE_FAIL.
            LogUtil.write_Log(ADS.AD_GOOGLE_ADMANAGER,"Exception loadNativeAd : " + e.getMessage());
            this.mNativeAd.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }

    }

    /**
     * Releases the current ad. It also clears the loader, so a callback that arrives later returns
     * early.
     */
    public void nativeOnDestroy() {
        if(admanagerNativeAd != null) {
            admanagerNativeAd = null;
        }
        if(admanagerNativeView != null){
            admanagerNativeView.destroy();
        }
        admanagerNativeView = null;
    }

}
