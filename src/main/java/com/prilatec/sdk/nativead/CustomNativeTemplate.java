/*
 * Builds a fixed native-ad card in code. One init call creates an inner RelativeLayout 300 dp tall
 * that holds a 200 dp media area, a 65 dp icon below it, a bold title and body text beside the
 * icon, and a call-to-action button under the icon; the Facebook type also gets an empty
 * ad-choices container. Views are placed with RelativeLayout rules that point at fixed sibling ids
 * 1 to 6. Media and icon are Facebook MediaViews for the Facebook type and ImageViews otherwise,
 * and callers fill them through the protected getters after init.
 */
package com.prilatec.sdk.nativead;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.MediaView;
import com.prilatec.sdk.defined.ADS;

public class CustomNativeTemplate extends RelativeLayout {

    private Context mContext;
    private ImageView imageView;
    private TextView titleView;
    private TextView bodyView;
    private MediaView facebookMediaView;
    private ImageView iconView;
    private MediaView facebookIconView;
    private Button ctaBtn;
    private RelativeLayout tempLayout;
    private RelativeLayout adChoiceView;
    /**
     * init reads this once as the card background. An unset value is 0, which Android draws as
     * fully transparent.
     */
    private int bgColor;

    public CustomNativeTemplate(Context context) {
        super(context);
        mContext = context;
    }

    public CustomNativeTemplate(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public CustomNativeTemplate(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    protected int getBgColor() {
        return bgColor;
    }

    /**
     * Must be called before init, since init copies the color into the card at build time.
     */
    protected void setBgColor(int color) {
        this.bgColor = color;
    }

    /**
     * Each call builds a fresh card and adds it as another child of this layout.
     */
    protected void init(String adtype) {
        tempLayout = new RelativeLayout(mContext);
        int bgcolor = getBgColor();
        tempLayout.setBackgroundColor(bgcolor);

        // applyDimension converts dp to pixels using the screen density, and the cast truncates.
        // At density 2.0 the 300 dp card is 600 px and the 200 dp media area is 400 px.
        int tmpHeight =  (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics());
        RelativeLayout.LayoutParams tmpParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tmpHeight);
        tempLayout.setLayoutParams(tmpParams);

        int frameHeight =  (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());

        RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, frameHeight);

        // Sibling ids only need to be unique inside tempLayout, where the BELOW and RIGHT_OF rules
        // look them up: 1 media, 2 icon, 3 title, 4 body, 5 button, 6 ad choices.
        Integer mediaViewId = 1;

        switch (adtype) {
            case ADS.AD_HOUSE:
                imageView = new ImageView(mContext);
                imageView.setId(mediaViewId);
                imageView.setLayoutParams(frameParams);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // The rule goes onto the same params object the view already holds, so it still
                // applies.
                frameParams.addRule(RelativeLayout.ALIGN_TOP);
                tempLayout.addView(imageView);
                break;

            case ADS.AD_FACEBOOK:
                facebookMediaView = new MediaView(mContext);
                facebookMediaView.setId(mediaViewId);
                facebookMediaView.setLayoutParams(frameParams);
                facebookMediaView.setBackgroundColor(Color.TRANSPARENT);
                frameParams.addRule(RelativeLayout.ALIGN_TOP);
                tempLayout.addView(facebookMediaView);
                break;

            default:
                imageView = new ImageView(mContext);
                imageView.setId(mediaViewId);
                imageView.setLayoutParams(frameParams);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                frameParams.addRule(RelativeLayout.ALIGN_TOP);
                tempLayout.addView(imageView);
        }

        // Both media branches give their view id 1, so topOffset is 1 in every case. The checks
        // only decide which field it is read from.
        int topOffset;
        if(facebookMediaView != null) {
            topOffset = facebookMediaView.getId();
        } else if(imageView != null) {
            topOffset = imageView.getId();
        } else {
            topOffset = 1;
        }

        int iconHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, getResources().getDisplayMetrics());
        int iconWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, getResources().getDisplayMetrics());


        // Width and height are both 65 dp, so their order in this constructor makes no difference.
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(iconHeight,iconWidth);

        int iconOffset;
        switch (adtype) {
            case ADS.AD_FACEBOOK:
                facebookIconView = new MediaView(mContext);
                facebookIconView.setId(Integer.valueOf(2));
                // setMargins takes raw pixels, so these margins do not scale with density the way
                // the dp sizes do.
                iconParams.setMargins(20, 20, 10, 8);
                iconParams.addRule(RelativeLayout.BELOW, topOffset);
                facebookIconView.setLayoutParams(iconParams);
                tempLayout.addView(facebookIconView);
                iconOffset = facebookIconView.getId();
                break;

            default:
                iconView = new ImageView(mContext);
                iconView.setId(Integer.valueOf(2));
                iconParams.setMargins(20, 20, 10, 8);
                iconParams.addRule(RelativeLayout.BELOW, topOffset);
                iconView.setLayoutParams(iconParams);
                tempLayout.addView(iconView);
                iconOffset = iconView.getId();
        }



        titleView = new TextView(mContext);
        titleView.setId(Integer.valueOf(3));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        titleView.setMaxLines(2);
        titleView.setTypeface(null, Typeface.BOLD);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        titleParams.setMargins(10, 20, 20, 3);
        // The title sits below the media and right of the icon, so the icon and title share one
        // row.
        titleParams.addRule(RelativeLayout.BELOW, topOffset);
        titleParams.addRule(RelativeLayout.RIGHT_OF, iconOffset);
        titleParams.addRule(RelativeLayout.ALIGN_BASELINE, iconOffset);
        titleView.setLayoutParams(titleParams);
        tempLayout.addView(titleView);

        bodyView = new TextView(mContext);
        bodyView.setId(Integer.valueOf(4));
        bodyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        bodyView.setMaxLines(2);
        RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);

        bodyParams.setMargins(10, 2, 20, 4);
        // A scrolling movement method lets text past the two visible lines be scrolled inside the
        // view.
        bodyView.setMovementMethod(new ScrollingMovementMethod());
        bodyParams.addRule(RelativeLayout.BELOW, titleView.getId());
        bodyParams.addRule(RelativeLayout.RIGHT_OF, iconOffset);
        bodyView.setLayoutParams(bodyParams);
        tempLayout.addView(bodyView);

        ctaBtn = new Button(mContext);
        ctaBtn.setId(Integer.valueOf(5));
        ctaBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        ctaBtn.setPadding(0,0,0,0);
        // 18 dp becomes 36 px at density 2.0. The padding is zeroed so the 11 sp label fits that
        // height.
        int btnHeight =  (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics());
        RelativeLayout.LayoutParams ctaParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, btnHeight);

        ctaParams.setMargins(20, 4, 20, 6);
        // The button is anchored under the icon rather than under the body text.
        ctaParams.addRule(RelativeLayout.BELOW, iconOffset);
        ctaBtn.setLayoutParams(ctaParams);
        tempLayout.addView(ctaBtn);

        // Only the Facebook type builds the ad-choices container. For any other type,
        // getAdChoiceView keeps its earlier value, or null if one was never built.
        if(adtype.equals(ADS.AD_FACEBOOK)){
            adChoiceView = new RelativeLayout(mContext);
            adChoiceView.setId(Integer.valueOf(6));
            RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            adParams.setMargins(10, 20, 20, 20);
            adParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, bodyView.getId());
            adChoiceView.setLayoutParams(adParams);
            tempLayout.addView(adChoiceView);
        }

        addView(tempLayout);
    }

    protected MediaView getFacebookMediaView() {
        return facebookMediaView;
    }

    protected ImageView getImageView() {
        return imageView;
    }

    protected MediaView getFacebookIconView() {
        return facebookIconView;
    }

    protected ImageView getIconView() {
        return iconView;
    }

    protected TextView getTitleView() {
        return titleView;
    }

    protected TextView getBodyView() {
        return bodyView;
    }

    protected Button getCtaBtn() {
        return ctaBtn;
    }

    protected RelativeLayout getAdChoiceView() {
        return adChoiceView;
    }
}
