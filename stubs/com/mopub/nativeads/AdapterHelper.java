/*
 * Stand-in for the MoPub SDK (not served): makes a native ad's view from its renderer's layout;
 * once the view is shown the ad reports its impression, and a tap on it its click.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import standin.AdNetworks;

public class AdapterHelper {
    private final Context context;

    public AdapterHelper(Context context, int start, int interval) {
        this.context = context;
    }

    public View getAdView(View convertView, ViewGroup parent, final NativeAd ad, ViewBinder viewBinder) {
        ViewBinder binder = ad.renderer.viewBinder;
        final View view = LayoutInflater.from(context).inflate(binder.layoutId, parent, false);
        ((TextView) view.findViewById(binder.titleId)).setText(ad.content.title);
        ((TextView) view.findViewById(binder.textId)).setText(ad.content.body);
        ((TextView) view.findViewById(binder.callToActionId)).setText(ad.content.callToAction);
        ((ImageView) view.findViewById(binder.iconImageId)).setImageBitmap(ad.icon);
        View main = view.findViewById(binder.mainImageId);
        if (main instanceof ImageView) {
            ((ImageView) main).setImageBitmap(ad.image);
        } else if (main instanceof ViewGroup) {
            AdNetworks.showImage((ViewGroup) main, ad.image);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.listener.onClick(v);
            }
        });
        // The impression comes on the next main-looper turn, whether or not the view is on screen,
        // while MoPub's real tracker waits until the view is visible.
        AdNetworks.later(new Runnable() {
            @Override
            public void run() {
                ad.listener.onImpression(view);
            }
        });
        return view;
    }
}
