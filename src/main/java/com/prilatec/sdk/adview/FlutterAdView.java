/*
 * Bridges a Flutter method channel to a native banner. Dart calls on the channel configure and
 * place a BaseAdView, and the view's load, failure and click events are sent back to Dart as
 * channel method calls. initChannel must run before anything else, because it registers the
 * handler and also builds the BaseAdView and its RelativeLayout wrapper that every other method
 * uses. load attaches the wrapper over the activity's content with a 320x50 dp banner at the
 * bottom, and removeAdView detaches both views.
 */
package com.prilatec.sdk.adview;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.R;
import com.prilatec.sdk.arpm.ARPMLabel;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class FlutterAdView {
    private static FlutterAdView mInstance;
    private BaseAdView mAdView;
    private Activity mActivity;
    private MethodChannel mChannel;
    /**
     * Callers can pass this name to initChannel; the channel itself always uses the name given to
     * initChannel.
     */
    private String defualtChannelNm = "com.bidmad.sdk.banner/Flutter";
    private RelativeLayout relativeLayout;


    public FlutterAdView(Activity mActivity) {
        this.mActivity = mActivity;
    }

    public String getDefualtChannelNm(){
        return defualtChannelNm;
    }

    /**
     * Each call replaces the ad view and its wrapper layout, so views attached by an earlier load
     * are no longer reached by removeAdView.
     */
    private void makeAdView()
    {
        mAdView = new BaseAdView(mActivity);
        relativeLayout = new RelativeLayout(mActivity);
        AdViewListener adViewListener = new AdViewListener() {
            @Override
            public void onLoadAd() {
                LogUtil.write_Log("FlutterBanner", "onLoadAd");
                // Each event sends only its method name, with an empty string as the argument.
                mChannel.invokeMethod("onLoadAd", "");
            }

            @Override
            public void onFailedAd() {
                LogUtil.write_Log("FlutterBanner", "onFailedAd");
                mChannel.invokeMethod("onFailedAd", "");
            }

            @Override
            public void onClickAd() {
                LogUtil.write_Log("FlutterBanner", "onClickAd");
                mChannel.invokeMethod("onClickAd", "");
            }
        };
        mAdView.setAdViewListener(adViewListener);
    }
    private void setAdInfo(String adInfo) {
        mAdView.setAdInfo(adInfo);
    }

    private void setInterval(int sec) {
        LogUtil.write_Log("FlutterBanner", "sec = " + sec);
        mAdView.setInterval(sec);
    }

    /**
     * When the image is disabled, 0 is passed in place of a drawable id.
     */
    private void setHouseImage(boolean useHouseImage) {
        LogUtil.write_Log("FlutterBanner", "useHouseImage = " + useHouseImage);
        if (useHouseImage) {
            mAdView.setHouseImg(R.drawable.house_320x50);
        } else {
            mAdView.setHouseImg(0);
        }
    }

    /**
     * y becomes the wrapper's bottom margin in pixels, which lifts the bottom-aligned banner y
     * pixels above the bottom of the content area.
     */
    private void load(int y) {
        LogUtil.write_Log("FlutterBanner", " Flutter addView " );
        // All the view work is posted to the activity's UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams relativeLayoutParams =
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                RelativeLayout.LayoutParams adViewParams =
                        new RelativeLayout.LayoutParams((int) ARPMLabel.dp2pixel(mActivity.getResources(), 320f), (int) ARPMLabel.dp2pixel(mActivity.getResources(), 50f));
                adViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                adViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // Detaching both views first lets load be called again; otherwise the wrapper
                // would already have a parent when it is added to the content view, which Android
                // rejects with an exception.
                removeAdView();
                mAdView.setLayoutParams(adViewParams);
                mAdView.load();
                relativeLayout.addView(mAdView);
                relativeLayoutParams.setMargins(0,0,0,y);
                mActivity.addContentView(relativeLayout, relativeLayoutParams);
            }
        });
    }

    public void removeAdView() {
        ViewGroup vg = (ViewGroup) mAdView.getParent();
        if (vg != null) {
            vg.removeView(mAdView);
        }

        vg = (ViewGroup) relativeLayout.getParent();
        if (vg != null) {
            vg.removeView(relativeLayout);
        }
    }
    public void initChannel(BinaryMessenger messenger, final String channelNm)
    {
        // The handler is registered only once per instance; a second call with another name keeps
        // the first channel but still rebuilds the ad view.
        if(mChannel == null) {
            mChannel = new MethodChannel(messenger, channelNm);
            mChannel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
                public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                    switch (call.method) {
                        case "load":
                            // Integer and boolean arguments are read by key and unboxed, so these
                            // keys must be present with those types; setAdInfo instead takes the
                            // whole argument object as a string.
                            load(call.argument("y"));
                            break;
                        case "setAdInfo":
                            setAdInfo(call.arguments.toString());
                            break;
                        case "setInterval":
                            setInterval(call.argument("sec"));
                            break;
                        case "setHouseImage":
                            setHouseImage(call.argument("useHouseImage"));
                            break;
                        case "removeAdView":
                            removeAdView();
                            break;
                        // Unknown method names are answered with notImplemented and return early,
                        // so success is sent only for handled calls.
                        default:
                            result.notImplemented();
                            return;
                    }
                    result.success(null);
                }
            });
        }
        makeAdView();
    }
}
