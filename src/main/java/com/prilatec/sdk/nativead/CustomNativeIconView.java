/*
 * Provides the icon slot of a native ad. init clears whatever an earlier call left, then adds
 * either a transparent Facebook MediaView for the Facebook type or, for every other type, a plain
 * ImageView stretched with FIT_XY; both fill this RelativeLayout. Callers run init before reading
 * the getter for their network, and the other getter keeps its last value or null.
 */
package com.prilatec.sdk.nativead;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prilatec.sdk.defined.ADS;

public class CustomNativeIconView extends RelativeLayout{

    private Context mContext;
    private com.facebook.ads.MediaView facebookIconView;
    private ImageView iconView;

    public CustomNativeIconView(Context context) {
        super(context);
        mContext = context;
    }

    public CustomNativeIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public CustomNativeIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * adtype must be non-null, because the String switch throws NullPointerException otherwise.
     * Setting the old ImageView's bitmap to null keeps a reused icon from showing the previous
     * picture.
     */
    protected void init(String adtype) {
        if(facebookIconView != null) {
            facebookIconView.removeAllViews();
        }
        if(iconView != null) {
            iconView.setImageBitmap(null);
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        switch (adtype) {
            case ADS.AD_FACEBOOK:
                facebookIconView = new com.facebook.ads.MediaView(mContext);
                facebookIconView.setLayoutParams(params);
                facebookIconView.setBackgroundColor(Color.TRANSPARENT);
                this.addView(facebookIconView);
                break;

            default:
                iconView = new ImageView(mContext);
                iconView.setLayoutParams(params);
                // FIT_XY stretches the icon to fill the slot whatever its aspect ratio.
                iconView.setScaleType(ImageView.ScaleType.FIT_XY);
                this.addView(iconView);
        }
    }

    protected com.facebook.ads.MediaView getFacebookIconView() {
        return facebookIconView;
    }

    protected ImageView getIconView() {
        return iconView;
    }
}
