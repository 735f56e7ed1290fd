/*
 * Stand-in for the Cauly SDK's custom (native) ad (not served; see standin.AdNetworks): filled, it
 * lists one ad with the test's content; 200 is Cauly's no-fill code.
 */
package com.fsn.cauly;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import standin.AdNetworks;

public class CaulyCustomAd extends FrameLayout {
    private CaulyCustomAdListener listener;
    private final List<HashMap<String, Object>> ads = new ArrayList<>();

    public CaulyCustomAd(Context context) {
        super(context);
    }

    public void setAdInfo(CaulyAdInfo adInfo) {
    }

    public void setCustomAdListener(CaulyCustomAdListener listener) {
        this.listener = listener;
    }

    /**
     * Type and count are ignored: a fill always yields exactly one ad.
     */
    public void requestAdData(int type, int count) {
        AdNetworks.later(new Runnable() {
            @Override
            public void run() {
                ads.clear();
                if (!AdNetworks.fills(AdNetworks.CAULY)) {
                    listener.onFailedAd(200, "No filled AD");
                    return;
                }
                AdNetworks.NativeContent content = AdNetworks.nativeContent();
                HashMap<String, Object> ad = new HashMap<>();
                ad.put("id", "cauly-1");
                ad.put("ad_charge_type", "1");
                ad.put("title", content.title);
                ad.put("description", content.body);
                ad.put("icon", content.iconUrl);
                ad.put("image", content.imageUrl);
                ad.put("linkUrl", "http://landing.example/cauly");
                ads.add(ad);
                listener.onLoadedAd(true);
            }
        });
    }

    public List<HashMap<String, Object>> getAdsList() {
        return ads;
    }

    /**
     * Sends no impression report in this stub, unlike Cauly.
     */
    public void sendImpressInform(String id) {
    }
}
