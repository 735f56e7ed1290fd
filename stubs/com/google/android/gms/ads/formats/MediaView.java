/*
 * Stand-in for Google Mobile Ads (play-services-ads is not served; see standin.AdNetworks).
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.widget.FrameLayout;

/** Where the SDK shows a native ad's main image. */
public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }
}
