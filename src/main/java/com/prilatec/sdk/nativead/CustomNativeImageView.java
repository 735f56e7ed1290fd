/*
 * Provides the main-image slot of a native ad and picks its child by network type: a transparent
 * Facebook MediaView, a Google MediaView for AdMob and Ad Manager, or an ImageView for house ads
 * and every other type. The ImageView's scale type and adjust-view-bounds flag come from the two
 * setters. They take effect only on the next init, because init reads them when it creates the
 * view. Callers run init and then use the getter that matches the type they passed.
 */
package com.prilatec.sdk.nativead;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prilatec.sdk.defined.ADS;

public class CustomNativeImageView extends RelativeLayout{
    private Context mContext;
    private com.facebook.ads.MediaView facebookMediaView;
    private com.google.android.gms.ads.formats.MediaView googleMediaView;
    private ImageView imageView;
    /**
     * The default is FIT_XY. mAdjustViewBound starts false, as every unset boolean field does.
     */
    ImageView.ScaleType mScaleType = ImageView.ScaleType.FIT_XY;
    boolean mAdjustViewBound;

    public CustomNativeImageView(Context context) {
        super(context);
        mContext = context;
    }

    public CustomNativeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public CustomNativeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * adtype must be non-null for the String switch. The old ImageView is detached and the field
     * reset, so after a Facebook or Google init getImageView returns null. The two media views
     * only have their children cleared, and their fields are kept.
     */
    protected void init(String adtype) {
        if(facebookMediaView != null) {
            facebookMediaView.removeAllViews();
        }
        if(googleMediaView != null) {
            googleMediaView.removeAllViews();
        }
        if(imageView != null) {
            this.removeView(imageView);
            imageView = null;
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        switch (adtype) {

            case ADS.AD_FACEBOOK:
                facebookMediaView = new com.facebook.ads.MediaView(mContext);
                facebookMediaView.setLayoutParams(params);
                facebookMediaView.setBackgroundColor(Color.TRANSPARENT);
                this.addView(facebookMediaView);
                break;

            case ADS.AD_GOOGLE_ADMOB:
            case ADS.AD_GOOGLE_ADMANAGER:
                googleMediaView = new com.google.android.gms.ads.formats.MediaView(mContext);
                googleMediaView.setLayoutParams(params);
                this.addView(googleMediaView);
                break;

            // The house branch and the default branch build the same ImageView from
            // mAdjustViewBound and mScaleType.
            case ADS.AD_HOUSE:
                imageView = new ImageView(mContext);
                imageView.setLayoutParams(params);
                imageView.setAdjustViewBounds(mAdjustViewBound);
                imageView.setScaleType(mScaleType);
                this.addView(imageView);
                break;

            default:
                imageView = new ImageView(mContext);
                imageView.setLayoutParams(params);
                imageView.setAdjustViewBounds(mAdjustViewBound);
                imageView.setScaleType(mScaleType);
                this.addView(imageView);
        }
    }

    protected com.facebook.ads.MediaView getFacebookMediaView() {
        return facebookMediaView;
    }

    protected com.google.android.gms.ads.formats.MediaView getGoogleMediaView() {
        return googleMediaView;
    }

    public ImageView getImageView() {
        return imageView;
    }

    /**
     * Call this before init. An ImageView that already exists keeps its earlier scale type.
     */
    public void setHouseImageViewScaleType(ImageView.ScaleType scaleType) {
        this.mScaleType = scaleType;
    }

    public void setHouseImageAdjustViewBound(boolean adjustViewBounds) {
        this.mAdjustViewBound = adjustViewBounds;
    }
}
