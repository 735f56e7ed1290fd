/*
 * Loads one Cauly native ad and fills views that the calling BaseNativeAd provides. loadNativeAd
 * prepares the container, builds the request from the ad code and the consent and child-directed
 * flags, and asks for ad data. Results arrive in the listener, which picks an entry from the
 * returned list and binds title, body, icon and main image. It then sets a click handler, reports
 * the impression and tells the BaseNativeAd whether loading succeeded or failed. The CaulyCustomAd
 * is created once and reused by later loads on the same instance.
 */
package com.prilatec.sdk.nativead;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.userinfo.consent.Consent;
import com.fsn.cauly.CaulyAdInfoBuilder;
import com.fsn.cauly.CaulyBrowserUtil;
import com.fsn.cauly.CaulyCustomAd;
import com.fsn.cauly.CaulyCustomAdListener;
import com.fsn.cauly.CaulyNativeAdHelper;
import com.fsn.cauly.CaulyNativeAdInfoBuilder;
import com.fsn.cauly.ImageCacheManager;

import java.util.HashMap;
import java.util.List;

public class NativeCauly {
    /**
     * Set on each load; the listener callbacks use it to report success, failure and clicks.
     */
    private BaseNativeAd mNativeAd;
    private CaulyCustomAd CaulyNativeAd;
    /**
     * Holds the entry chosen by the latest onLoadedAd. The click handler reads it at tap time, so
     * a later load changes the link that opens.
     */
    private NativeItem nativeItem;

    private boolean bDirect = false;
    private AdEntry adEntry = null;

    private ARPMEntry mLabelEntry;

    class NativeItem{
        public String id ;
        public String title ;
        public String description ;
        public String subtitle ;
        public String icon ;
        public String image ;
        public String linkUrl ;
    }

    /**
     * @brief Loads a native ad and fills the given views
     * @param adview : BaseNativeAd Object
     */
    public void loadNativeAd(final BaseNativeAd adview, AdEntry adEntry, ViewGroup layout, CustomNativeIconView iconView, TextView titleTextView, TextView bodyTextView, final CustomNativeImageView imageView, ARPMEntry _labelEntry) {
        // These fields are stored before the try block, so both the catch path and the callbacks
        // can report through mNativeAd.
        mNativeAd = adview;
        this.adEntry = adEntry;
        mLabelEntry = _labelEntry;

        try {
            CustomNativeAdLayout customNativeAdContainer = mNativeAd.getNativeAdContainer();
            customNativeAdContainer.init(ADS.AD_CAULY);
            // The inner container goes into the FrameLayout that init builds on its default
            // branch. If getDefaultLayout returns null, the resulting NullPointerException is
            // caught below and reported as a failure.
            customNativeAdContainer.getDefaultLayout().addView(mNativeAd.getNativeAdInnerContainer());
            Consent consent = new Consent(mNativeAd.getContext());

            // The icon and main images are not bound through the builder; onLoadedAd loads them
            // with ImageCacheManager.
            CaulyAdInfoBuilder builder = new CaulyNativeAdInfoBuilder(adEntry.getAdcode()).iconImageID(-1).mainImageID(-1);

            builder.gdprConsentAvailable(consent.isInfoUse());
            builder.tagForChildDirectedTreatment(mNativeAd.adOpt.isChildDirected());

            // CaulyCustomAd 인스턴스 생성
            if(CaulyNativeAd == null) {
                CaulyNativeAd = new CaulyCustomAd(adview.getContext());
            }
            // New request info is set on every load, even when the ad object is reused.
            CaulyNativeAd.setAdInfo(builder.build());

            CaulyNativeAd.setCustomAdListener(new CaulyCustomAdListener() {
                // 광고를 정상적으로 수신하였을 경우 호출된다.
                @Override
                public void onLoadedAd(boolean isChargeableAd) {
                    // Reset first, so a previous load's entry is never shown when this list has
                    // nothing usable.
                    nativeItem = null;
                    List<HashMap<String, Object>> nativeAdList = CaulyNativeAd.getAdsList();

                    if(nativeAdList != null && nativeAdList.size() > 0) {
                        for (HashMap<String, Object> map : nativeAdList){
                            // Entries whose ad_charge_type is "100", in any letter case, are
                            // skipped. An entry with no ad_charge_type is kept, since
                            // equalsIgnoreCase(null) returns false. The loop runs to the end, so
                            // the last remaining entry is the one used.
                            if(!"100".equalsIgnoreCase((String) map.get("ad_charge_type"))) {
                                nativeItem = new NativeItem();
                                nativeItem.id = (String) map.get("id");
                                nativeItem.title = (String) map.get("title");
                                nativeItem.description = (String) map.get("description");
                                nativeItem.icon = (String) map.get("icon");
                                nativeItem.image = (String) map.get("image");
                                nativeItem.linkUrl = (String) map.get("linkUrl");
                            }
                        }
                    }
                    // nativeItem stays null when no entry is usable, and that is no fill.
                    LogUtil.write_Log(ADS.AD_CAULY, " Data " + (nativeItem != null ? nativeItem.title : null) + " loaded");


                    if(nativeItem != null) {
                        // Appending "" makes a null field show as the text "null" instead of
                        // passing null to setText.
                        titleTextView.setText(nativeItem.title+"");
                        bodyTextView.setText(nativeItem.description+"");
                        // init is called with the Cauly type so that getIconView returns an
                        // ImageView for the cache manager to load into; the same holds for the
                        // main image below.
                        iconView.init(ADS.AD_CAULY);
                        ImageView iconImage = iconView.getIconView();
                        ImageCacheManager.getInstance(adview.getContext()).setImageBitmap(nativeItem.icon+"", iconImage);

                        imageView.setVisibility(View.VISIBLE);
                        imageView.init(ADS.AD_CAULY);
                        ImageView mainImage = imageView.getImageView();
                        ImageCacheManager.getInstance(adview.getContext()).setImageBitmap(nativeItem.image+"", mainImage);

                        layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CaulyBrowserUtil.openBrowser(adview.getContext(), nativeItem.linkUrl);
                            }
                        });

                        // The impression is reported for the chosen entry's id only after its
                        // views are bound.
                        CaulyNativeAd.sendImpressInform(nativeItem.id);

                        // The label is added over the image view before success is reported.
                        mNativeAd.mArpmLabel.labelInNative(mLabelEntry, imageView, ADS.AD_CAULY);
                        mNativeAd.loadSuccess();
                    } else {
                        mNativeAd.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
                    }
                }

                // 광고수집에 실패하였을 경우 호출된다.
                @Override
                public void onFailedAd(int errCode, String errMsg) {
                    LogUtil.write_Log(ADS.AD_CAULY, " onFailedAd "+errCode +"  "+errMsg);

                    // Error code 200 is reported as no fill, and every other code as a failure.
                    if(errCode == 200){
                        mNativeAd.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
                    } else {
                        mNativeAd.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
                    }
                }

                // 광고 클릭
                @Override
                public void onClikedAd() {
                    mNativeAd.onClicked(ADS.AD_CAULY);

                }

                @Override
                public void onShowedAd() {

                }
            });

            CaulyNativeAd.requestAdData(3, 1);
            mNativeAd.addView(CaulyNativeAd);
        } catch (Exception e){
            LogUtil.write_Log(ADS.AD_CAULY, "Exception loadNativeAd : "+e.getMessage());
            mNativeAd.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }
    }

    /**
     * Acts only once a CaulyCustomAd exists, and then calls destroy on the shared
     * CaulyNativeAdHelper instance, not on the ad object itself.
     */
    public void nativeOnDestroy() {
        if(CaulyNativeAd != null) {
            CaulyNativeAdHelper.getInstance().destroy();
        }
    }
}
