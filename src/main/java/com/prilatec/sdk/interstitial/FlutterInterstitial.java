/*
 * Bridges a Flutter MethodChannel to a BaseInterstitial. Dart calls named setAdInfo, load and show
 * arrive through the handler that initChannel installs and are passed on to the wrapped
 * interstitial. Its listener events go back to Dart as onLoadAd, onShowAd, onFailedAd and
 * onCloseAd, each with an empty string argument. The private helpers depend on makeInterstitial
 * having run, and initChannel is the only place that calls it.
 */
package com.prilatec.sdk.interstitial;

import android.app.Activity;

import com.prilatec.sdk.LogUtil;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class FlutterInterstitial {
    private Activity activity;
    /**
     * Returned by the getter; initChannel takes the channel name as a parameter, so this value is
     * used only if the caller passes it in.
     */
    private String defualtChannelNm = "com.bidmad.sdk.interstitial/Flutter";
    private MethodChannel mChannel;
    private BaseInterstitial mInterstitial;

    public FlutterInterstitial(Activity activity) {
        this.activity = activity;
    }

    public String getDefualtChannelNm() {
        return defualtChannelNm;
    }

    /**
     * Builds a new BaseInterstitial on every call, which drops the previous one along with any ad
     * info already set on it.
     */
    private void makeInterstitial() {

        mInterstitial = new BaseInterstitial(activity);
        InterstitialListener interstitialListener = new InterstitialListener() {
            @Override
            public void onLoadAd() {
                LogUtil.write_Log("FlutterInterstitial", "onLoadAd");

                // The listener reads mChannel when the event fires; makeInterstitial runs only
                // after initChannel has ensured the channel exists, so it is set by then.
                mChannel.invokeMethod("onLoadAd", "");
            }

            @Override
            public void onShowAd() {
                LogUtil.write_Log("FlutterInterstitial", "onShowAd");

                mChannel.invokeMethod("onShowAd", "");
            }

            @Override
            public void onFailedAd() {
                LogUtil.write_Log("FlutterInterstitial", "onFailedAd");

                mChannel.invokeMethod("onFailedAd", "");
            }

            @Override
            public void onCloseAd() {
                LogUtil.write_Log("FlutterInterstitial", "onCloseAd");

                mChannel.invokeMethod("onCloseAd", "");
            }
        };
        mInterstitial.setInterstitialListener(interstitialListener);
    }

    private void setAdInfo(String clientId){
        mInterstitial.setAdInfo(clientId);
    }

    private void load() {
        mInterstitial.load();
    }

    private void show() {
        // Show is posted through runOnUiThread so the interstitial is shown on the activity's UI
        // thread; setAdInfo and load run directly on the calling thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mInterstitial.show();
            }
        });
    }

    public void initChannel(BinaryMessenger messenger, String channel) {

        // The channel is created only once, so a second initChannel call keeps the first messenger
        // and name and ignores the new ones.
        if (mChannel == null) {
            mChannel = new MethodChannel(messenger, channel);
            mChannel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
                @Override
                public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                    switch (call.method) {
                        case "setAdInfo":
                            // The argument is turned into a string with toString, so a non-string
                            // argument arrives in its string form and a null argument throws
                            // NullPointerException.
                            setAdInfo(call.arguments.toString());
                            break;
                        case "load":
                            load();
                            break;
                        case "show":
                            show();
                            break;

                        default:
                            // Unknown method names reply notImplemented and return early so that
                            // success is not sent as well.
                            result.notImplemented();
                            return;
                    }
                    // Success is replied as soon as the call is forwarded, before any ad has
                    // loaded; the outcome reaches Dart later through the listener events.
                    result.success(null);
                }
            });
        }
        // Runs on every initChannel call, even when the channel already existed, so each call
        // replaces the interstitial and its listener.
        makeInterstitial();
    }
}
