/*
 * A Picasso transformation that returns a new ARGB_8888 bitmap blurred by a separable box filter.
 * transform copies the pixels into an int array, blur averages along rows, and transpose lets the
 * same row pass work on columns. Two row-and-column passes run, and the source bitmap is recycled
 * once copied.
 */
package com.fennera.manager;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Blurs an image (a box blur of the given radius, run twice), for the background behind an ad.
 */
public class BlurTransformation implements Transformation {
    private final int radius;

    public BlurTransformation(Context context, int radius) {
        this.radius = radius;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        // The radius is kept between 1 and half the longer side: radius 25 on a 40x30 image gives
        // 20, and radius 0 gives 1.
        int r = Math.max(1, Math.min(radius, Math.max(width, height) / 2));
        for (int pass = 0; pass < 2; pass++) {
            pixels = blur(pixels, width, height, r);
            // Columns are blurred by transposing to height x width, blurring those rows, then
            // transposing back with the dimensions swapped.
            pixels = transpose(blur(transpose(pixels, width, height), height, width, r), height, width);
        }
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        // Picasso expects the input to be recycled when a different bitmap is returned.
        source.recycle();
        return blurred;
    }

    @Override
    public String key() {
        // The key includes the radius so that results for different radii are cached apart.
        return "blur(" + radius + ")";
    }

    /** Averages each pixel with the r pixels on each side of its row. */
    private static int[] blur(int[] in, int width, int height, int r) {
        int[] out = new int[in.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int a = 0, red = 0, green = 0, blue = 0, n = 0;
                // The window is clipped at the row ends and n counts only real pixels, so edge
                // pixels average fewer neighbours.
                for (int i = Math.max(0, x - r); i <= Math.min(width - 1, x + r); i++) {
                    int p = in[y * width + i];
                    // The unsigned shift keeps alpha in 0..255; a signed shift would make opaque
                    // pixels negative.
                    a += p >>> 24;
                    red += (p >> 16) & 0xFF;
                    green += (p >> 8) & 0xFF;
                    blue += p & 0xFF;
                    n++;
                }
                out[y * width + x] = (a / n) << 24 | (red / n) << 16 | (green / n) << 8 | (blue / n);
            }
        }
        return out;
    }

    /**
     * Pixel (x, y) of a row-major width x height array moves to row x, column y of a height x
     * width array.
     */
    private static int[] transpose(int[] in, int width, int height) {
        int[] out = new int[in.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                out[x * height + y] = in[y * width + x];
            }
        }
        return out;
    }
}
