/*
 * Connects the Tapjoy SDK for a BaseOfferwall and turns Tapjoy placement callbacks into that
 * offerwall's load, fail, show and close calls. The static initSDK must succeed before
 * loadOfferwall, which otherwise fails at once without a request. loadOfferwall stores its inputs
 * in the instance fields, and the listeners later read them. Show only works after onContentReady,
 * because it acts only when the placement reports ready content. The static currency methods send
 * each balance or spend result to the matching success or fail method on the offerwall.
 */
package com.prilatec.sdk.offerwall;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.userinfo.consent.ConsentUtil;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.TJPrivacyPolicy;
import com.tapjoy.TJSpendCurrencyListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;

public class OfferwallTapjoy {

    /**
     * Holds the placement from the latest connected load. It stays null until then, so Show does
     * nothing before a load.
     */
    private TJPlacement offerwallPlacement;
    private AdEntry adEntry = null;
    private AdOption adOpt = null;
    private ARPMEntry mLabelEntry;
    /**
     * Every listener callback reports to this offerwall. It is assigned before the placement is
     * created in loadOfferwall.
     */
    private BaseOfferwall mOfferwall;

    public static void initSDK(BaseOfferwall offerwall, AdEntry _info) {
        // Tapjoy logging is turned on. The entry's ad code is the connect key, and the application
        // context is used rather than the activity.
        Hashtable connectFlags = new Hashtable();
        connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");
        Tapjoy.connect(offerwall.getCurrentActivity().getApplicationContext(), _info.getAdcode(), connectFlags, new TJConnectListener() {
            @Override
            public void onConnectSuccess() {
                LogUtil.write_Log(ADS.AD_TAPJOY, "Tapjoy onConnectSuccess");
                offerwall.initSDKSuccess();
            }

            @Override
            public void onConnectFailure() {
                LogUtil.write_Log(ADS.AD_TAPJOY, "Tapjoy onConnectFailure");
                offerwall.initSDKFail("Network SDK Init Fail");
            }
        });
    }

    /**
     * The returned string is the same tag written into nSuccessCode on content ready, so the caller
     * can match this adapter's result.
     */
    public String loadOfferwall(BaseOfferwall bof, AdEntry _info, AdOption option, ARPMEntry labelInfo) {
        try {
            // The fields are stored first so the listeners, which fire later, can reach this
            // offerwall and its entry.
            this.mOfferwall = bof;
            this.adOpt = option;
            this.adEntry = _info;
            this.mLabelEntry = labelInfo;

            // If Tapjoy is not connected, the load fails with TYPE_FAIL and no placement is
            // requested.
            if (Tapjoy.isConnected()) {

                // Consent settings are applied before the request so that they cover it.
                ConsentUtil.setTapjoyGdpr(bof.getContext());

                // This only sets below-consent-age to true. A later load that is not
                // child-directed does not clear it here.
                if(this.adOpt.isChildDirected()) {
                    TJPrivacyPolicy.getInstance().setBelowConsentAge(true);
                }

                Tapjoy.setActivity(this.mOfferwall.getCurrentActivity());

                // The entry's pubid is the placement name. oListener receives the request and
                // content callbacks for it.
                offerwallPlacement = Tapjoy.getPlacement(this.adEntry.getPubid(), oListener);

                //if you want to listen for additional callbacks
                offerwallPlacement.setVideoListener(vListener);

                // The result arrives later through oListener: no fill, failure, or content ready.
                offerwallPlacement.requestContent();
            }else{
                this.mOfferwall.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
            }
        } catch (Exception e) {
            LogUtil.write_Log(ADS.AD_TAPJOY, "Exception loadInterstitial : " + e.getMessage());
            this.mOfferwall.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());

        }
        // The same tag is returned whether the request started or failed.
        return ADS.AD_TAPJOY;
    }

    public static void getCurrency(BaseOfferwall offerwall){
        // If Tapjoy is not connected, the balance fails at once with a fixed message and no SDK
        // call is made.
        if (Tapjoy.isConnected()) {
            Tapjoy.getCurrencyBalance(new TJGetCurrencyBalanceListener() {
                @Override
                public void onGetCurrencyBalanceResponse(String currencyName, int balance) {
                    offerwall.onGetCurrencyBalanceSuccess(currencyName,balance);
                }

                @Override
                public void onGetCurrencyBalanceResponseFailure(String error) {
                    offerwall.onGetCurrencyBalanceFail(error);
                }
            });
        } else {
            offerwall.onGetCurrencyBalanceFail("Offerwall SDK has not been initialized");
        }
    }


    public static void spendCurrency(BaseOfferwall offerwall, int amount){
        if (Tapjoy.isConnected()) {
            // The amount is passed to Tapjoy unchanged. On success the offerwall receives the
            // currency name and the remaining balance.
            Tapjoy.spendCurrency(amount, new TJSpendCurrencyListener() {
                @Override
                public void onSpendCurrencyResponse(String currencyName, int balance) {
                    offerwall.onSpendCurrencySuccess(currencyName,balance);
                }

                @Override
                public void onSpendCurrencyResponseFailure(String error) {
                    offerwall.onSpendCurrencyFail(error);
                }
            });

        } else {
            offerwall.onSpendCurrencyFail("Offerwall SDK has not been initialized");
        }
    }


    public void Show() {
        // If there is no placement or its content is not ready, nothing is shown and showAd is not
        // called.
        if (offerwallPlacement != null) {
            if (offerwallPlacement.isContentReady()) {
                offerwallPlacement.showContent();
                // showAd is called right after showContent is requested, not from onContentShow.
                mOfferwall.showAd();
            }
        }
    }

    /**
     * Maps placement events onto offerwall calls. A request with no content becomes NOFILL, a
     * request failure becomes TYPE_FAIL, content ready becomes loadAd, and a dismiss becomes
     * loadClose. Any other event is only logged.
     */
    TJPlacementListener oListener = new TJPlacementListener() {
        @Override
        public void onRequestSuccess(TJPlacement placement) {
            LogUtil.write_Log(ADS.AD_TAPJOY, "onRequestSuccess for placement " + placement.getName());

            // A successful request with no content is the offerwall's no fill.
            if (!placement.isContentAvailable()) {
                LogUtil.write_Log(ADS.AD_TAPJOY, "No Offerwall content available");
                mOfferwall.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
            }
        }

        @Override
        public void onRequestFailure(TJPlacement placement, TJError error) {
            LogUtil.write_Log(ADS.AD_TAPJOY, "Offerwall error: " + error.message);
            // Only the error message is logged. The offerwall receives the generic TYPE_FAIL code.
            mOfferwall.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());

        }

        @Override
        public void onContentReady(TJPlacement placement) {
            LogUtil.write_Log(ADS.AD_TAPJOY, "Offerwall request success : " + placement.getName());
            // The tag is set before loadAd so the offerwall can match the filled network while it
            // handles loadAd.
            mOfferwall.nSuccessCode = ADS.AD_TAPJOY;
            mOfferwall.loadAd();
        }

        @Override
        public void onContentShow(TJPlacement placement) {
            LogUtil.write_Log(ADS.AD_TAPJOY, "onContentShow for placement " + placement.getName());
        }

        @Override
        public void onContentDismiss(TJPlacement placement) {
            LogUtil.write_Log(ADS.AD_TAPJOY, "onContentDismiss for placement " + placement.getName());
            // A dismiss closes the offerwall. The placement is kept, so Show needs a new load
            // before it shows content again.
            mOfferwall.loadClose();
        }

        @Override
        public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
            LogUtil.write_Log(ADS.AD_TAPJOY, "onPurchaseRequest for placement " + placement.getName());
            LogUtil.write_Log(ADS.AD_TAPJOY, "onPurchaseRequest for placement " + request.getRequestId());
            LogUtil.write_Log(ADS.AD_TAPJOY, "onPurchaseRequest for placement " + productId);
            // The purchase request is logged and then completed without further handling.
            request.completed();
        }

        @Override
        public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
            LogUtil.write_Log(ADS.AD_TAPJOY, "onRewardRequest for placement " + placement.getName());
            LogUtil.write_Log(ADS.AD_TAPJOY, "onRewardRequest for placement " + request.getRequestId());
            LogUtil.write_Log(ADS.AD_TAPJOY, "onRewardRequest for placement " + itemId);
            LogUtil.write_Log(ADS.AD_TAPJOY, "onRewardRequest for placement " + quantity);
            // The reward's item and quantity are only logged. No currency or reward is granted
            // here before the request is completed.
            request.completed();
        }

        @Override
        public void onClick(TJPlacement placement) {
            LogUtil.write_Log(ADS.AD_TAPJOY, "onClick for placement " + placement.getName());
        }
    };

    /**
     * This listener only logs video start, error and completion. It changes no offerwall state.
     */
    TJPlacementVideoListener vListener = new TJPlacementVideoListener() {
        @Override
        public void onVideoStart(TJPlacement placement) {
            LogUtil.write_Log(ADS.AD_TAPJOY, "Video has started has started for: " + placement.getName());
        }

        @Override
        public void onVideoError(TJPlacement placement, String message) {
            LogUtil.write_Log(ADS.AD_TAPJOY, "Video error: " + message + " for " + placement.getName());
        }

        @Override
        public void onVideoComplete(TJPlacement placement) {
            LogUtil.write_Log(ADS.AD_TAPJOY, "Video has completed for: " + placement.getName());
        }
    };
}
