/*
 * Stand-in for the shrunk Picasso's Transformation (see p.java).
 */
package com.a;

import android.graphics.Bitmap;

public interface x {
    /** transform(Bitmap) */
    Bitmap a(Bitmap source);

    /** key() */
    String a();
}
