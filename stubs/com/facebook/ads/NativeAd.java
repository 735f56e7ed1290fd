/*
 * Stand-in for Facebook Audience Network's native ad (not served; see NativeAdBase).
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

import standin.AdNetworks;

public class NativeAd extends NativeAdBase {
    public NativeAd(Context context, String placementId) {
    }

    /** Shows the images in the media views; a tap on a clickable view is the ad's click. */
    public void registerViewForInteraction(View adLayout, MediaView mediaView, MediaView iconView, List<View> clickableViews) {
        AdNetworks.showImage(mediaView, image);
        AdNetworks.showImage(iconView, icon);
        for (View view : clickableViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdClicked(NativeAd.this);
                }
            });
        }
    }
}
