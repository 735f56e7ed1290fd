/*
 * Bridges a BaseReward to Flutter over a MethodChannel. initChannel creates the channel once and
 * routes the incoming "load", "show", "setUserId" and "setAdInfo" calls to the delegate methods
 * here. makeReward creates the BaseReward once and registers a listener that sends each ad event
 * back to Flutter as a channel call named after the event, with the network key as its argument.
 * The listener reads mChannel only when an event fires, so the channel must exist before any event
 * arrives. initChannel calls makeReward itself, so one initChannel call sets up both directions.
 */
package com.prilatec.sdk.reward;

import android.app.Activity;

import com.prilatec.sdk.LogUtil;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class FlutterReward{
    /**
     * Default channel name offered to callers through getDefualtChannelNm; initChannel does not
     * read it and uses whatever channelId it is given.
     */
    private String defualtChannelNm = "com.bidmad.sdk.reward/Flutter";

    private MethodChannel mChannel;

    /**
     * Created lazily by makeReward; setAdInfo, setUserId, load and show all dereference it, so
     * they need makeReward to have run first.
     */
    private BaseReward mReward;

    private Activity activity;

    public FlutterReward(Activity activity){
        this.activity = activity;
    }


    public void makeReward(){
        LogUtil.write_Log("FlutterReward","FlutterReward - makeReward Start ");
        // The null check makes repeated calls, such as one from each initChannel call, reuse the
        // same BaseReward and listener rather than creating new ones.
        if( mReward == null ){

            mReward = new BaseReward(activity);

            // Forwards every reward event to the Flutter side over the method channel.
            RewardListener mRewardListener =  new RewardListener(){
                @Override
                public void onLoadAd(String adNetworkKey) {
                    LogUtil.write_Log("FlutterReward","onLoadAd");
                    // The method-name strings sent here are what the Dart side must listen for;
                    // each listener method passes the ad network key unchanged as the single
                    // argument.
                    mChannel.invokeMethod("onLoadAd", adNetworkKey);
                }

                @Override
                public void onShowAd(String adNetworkKey) {
                    LogUtil.write_Log("FlutterReward","onShowAd");
                    mChannel.invokeMethod("onShowAd", adNetworkKey);
                }

                @Override
                public void onFailedAd(String adNetworkKey) {
                    LogUtil.write_Log("FlutterReward","onFailedAd");
                    mChannel.invokeMethod("onFailedAd", adNetworkKey);
                }

                @Override
                public void onCompleteAd(String adNetworkKey) {
                    LogUtil.write_Log("FlutterReward","onCompleteAd");
                    mChannel.invokeMethod("onCompleteAd", adNetworkKey);
                }

                @Override
                public void onOpenAd(String adNetworkKey) {
                    LogUtil.write_Log("FlutterReward","onOpenAd");
                    mChannel.invokeMethod("onOpenAd", adNetworkKey);
                }

                @Override
                public void onCloseAd(String adNetworkKey) {
                    LogUtil.write_Log("FlutterReward","onCloseAd");
                    mChannel.invokeMethod("onCloseAd", adNetworkKey);
                }

                @Override
                public void onClickAd(String adNetworkKey) {
                    LogUtil.write_Log("FlutterReward","onClickAd");
                    mChannel.invokeMethod("onClickAd", adNetworkKey);
                }

                @Override
                public void onSkippedAd(String adNetworkKey){
                    LogUtil.write_Log("FlutterReward","onSkippedAd");
                    mChannel.invokeMethod("onSkippedAd", adNetworkKey);
                }
            };

            mReward.setRewardListener(mRewardListener);
        }
    }

    public String getDefualtChannelNm(){
        return defualtChannelNm;
    }
    /**
     * Each of these four delegates forwards to the single BaseReward, so calls from Flutter and
     * from native code act on the same reward state.
     */
    public void setAdInfo(String adInfo){
        mReward.setAdInfo(adInfo);
    }
    public void setUserId(String userId){
        mReward.setUserId(userId);
    }
    public void load() {
        mReward.load();
    }
    public void show(){
        mReward.show();
    }

    public void initChannel(BinaryMessenger messenger, String channelId ){
        // The channel is created only once; a later call with a different messenger or channelId
        // keeps the first channel and only re-runs makeReward.
        if( mChannel == null ){
            mChannel = new MethodChannel(messenger, channelId);

            mChannel.setMethodCallHandler(new MethodChannel.MethodCallHandler(){
                /**
                 * Handles the specified method call received from Flutter.
                 *
                 * @param call   A MethodCall.
                 * @param result A MethodChannel.Result used to submit the result of the call.
                 */
                @Override
                public void onMethodCall(MethodCall call, MethodChannel.Result result) {

                    // Known calls answer success once handled; unknown methods get notImplemented.
                    switch(call.method){
                        case  "load" :
                            load();
                            break;
                        case "show" :
                            show();
                            break;
                        case "setUserId" :
                            // The argument is converted with toString, so a non-string value
                            // arrives as its string form, and a call with no argument throws
                            // NullPointerException here.
                            setUserId(call.arguments.toString());
                            break;
                        case "setAdInfo":
                            setAdInfo(call.arguments.toString());
                            break;
                        default:
                            result.notImplemented();
                            return;
                    }
                    result.success(null);

                }
            });
        }
        // Runs on every initChannel call, but after the first run makeReward does nothing, because
        // mReward is already set.
        makeReward();
    }
}
