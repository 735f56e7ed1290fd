/*
 * Hosts one native-ad container inside a FrameLayout and picks it by network type. init clears the
 * children of any containers built earlier, then creates a Facebook NativeAdLayout, a Google
 * UnifiedNativeAdView for both AdMob and Ad Manager, or a plain FrameLayout for any other type,
 * and adds it as a child. Callers run init first and then fetch the matching container through its
 * getter to place the ad's views inside it.
 */
package com.prilatec.sdk.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.prilatec.sdk.defined.ADS;

public class CustomNativeAdLayout extends FrameLayout{

    private Context mContext;
    private NativeAdLayout facebookLayout;
    private UnifiedNativeAdView admobLayout;
    private FrameLayout defaultLayout;

    public CustomNativeAdLayout(Context context) {
        super(context);
        mContext = context;
    }

    public CustomNativeAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public CustomNativeAdLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * adtype must not be null, because a switch on a null String throws NullPointerException. Each
     * call adds one new child, so the getter for the chosen type returns the newest container,
     * while the other getters keep their last value or null.
     */
    protected void init(String adtype) {
        if(facebookLayout != null) {
            facebookLayout.removeAllViews();
        }
        if(admobLayout != null) {
            admobLayout.removeAllViews();
        }
        if(defaultLayout != null) {
            defaultLayout.removeAllViews();
        }

        // The branch that runs uses this object: full width, with the height sized to the ad
        // content.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        switch (adtype) {
            case ADS.AD_FACEBOOK:
                facebookLayout = new NativeAdLayout(mContext);
                facebookLayout.setLayoutParams(params);
                this.addView(facebookLayout);
                break;

            case ADS.AD_GOOGLE_ADMOB:
            case ADS.AD_GOOGLE_ADMANAGER:
                admobLayout = new UnifiedNativeAdView(mContext);
                admobLayout.setLayoutParams(params);
                this.addView(admobLayout);
                break;

            default:
                defaultLayout = new FrameLayout(mContext);
                defaultLayout.setLayoutParams(params);
                this.addView(defaultLayout);
        }
    }

    /**
     * Returns null until init has run with the Facebook type.
     */
    public NativeAdLayout getFacebookLayout() {
        return facebookLayout;
    }

    public UnifiedNativeAdView getAdmobLayout() {
        return admobLayout;
    }

    public FrameLayout getDefaultLayout() {
        return defaultLayout;
    }
}
