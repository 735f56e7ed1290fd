/*
 * Stand-in for Facebook Audience Network's media view (not served): the SDK shows an ad's image
 * in it.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }
}
