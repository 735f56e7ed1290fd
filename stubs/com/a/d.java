/*
 * Stand-in for the shrunk Picasso's Target (see p.java).
 */
package com.a;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public interface d {
    /** onBitmapLoaded */
    void a(Bitmap bitmap, p.d from);

    /** onBitmapFailed */
    void a(Exception e, Drawable errorDrawable);

    /** onPrepareLoad */
    void a(Drawable placeHolderDrawable);
}
