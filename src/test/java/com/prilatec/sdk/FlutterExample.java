package com.prilatec.sdk;

import android.app.Activity;

import com.prilatec.sdk.adview.FlutterAdView;
import com.prilatec.sdk.interstitial.FlutterInterstitial;
import com.prilatec.sdk.reward.FlutterReward;
import com.veldalio.lithiumplayer.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import standin.DartSide;

/**
 * The Dart side of a Flutter app that uses the ad SDK's three channels: it sends setAdInfo, load
 * and show as the app would, and prints the calls that come back. Zones come from the ad SDK's
 * server (the setting adsdk.server). See the README.
 */
@RunWith(RobolectricTestRunner.class)
public class FlutterExample {
    /**
     * Asserts nothing; it prints what it sends and what comes back.
     */
    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DartSide dart = new DartSide();
        FlutterAdView banner = new FlutterAdView(activity);
        banner.initChannel(dart, banner.getDefualtChannelNm());
        FlutterInterstitial interstitial = new FlutterInterstitial(activity);
        interstitial.initChannel(dart, interstitial.getDefualtChannelNm());
        FlutterReward reward = new FlutterReward(activity);
        reward.initChannel(dart, reward.getDefualtChannelNm());
        // The zone can be set with -Dexample.zone and defaults to zone-1.
        String zone = System.getProperty("example.zone", "zone-1");
        for (String channel : new String[]{banner.getDefualtChannelNm(), interstitial.getDefualtChannelNm(), reward.getDefualtChannelNm()}) {
            System.out.println("-> " + channel + " setAdInfo: " + dart.invoke(channel, "setAdInfo", zone));
            // Only the banner's load takes a map, with its offset "y". The other two loads take no
            // arguments.
            Object arguments = channel.equals(banner.getDefualtChannelNm()) ? Collections.singletonMap("y", 0) : null;
            System.out.println("-> " + channel + " load: " + dart.invoke(channel, "load", arguments));
        }
        // Gives all three loads time to answer before the two shows are sent.
        Wait.forMillis(3000);
        System.out.println("-> " + interstitial.getDefualtChannelNm() + " show: " + dart.invoke(interstitial.getDefualtChannelNm(), "show", null));
        System.out.println("-> " + reward.getDefualtChannelNm() + " show: " + dart.invoke(reward.getDefualtChannelNm(), "show", null));
        // Time for the show callbacks to arrive before they are printed.
        Wait.forMillis(1000);
        for (String call : dart.getReceived()) {
            System.out.println("<- " + call);
        }
    }
}
