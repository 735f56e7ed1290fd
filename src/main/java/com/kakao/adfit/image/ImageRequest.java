/*
 * Decodes the bytes of a network answer into a Bitmap, resizes it against the bounds and scale
 * type given at construction, and hands it to the listener. parseNetworkResponse turns the bytes
 * into either a success or an error Response, and deliverResponse passes a Bitmap on to the
 * listener.
 */
package com.kakao.adfit.image;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.widget.ImageView.ScaleType;

import com.kakao.adfit.network.Request;
import com.kakao.adfit.network.RequestError;
import com.kakao.adfit.network.Response;

/**
 * Fetches an image and decodes it into a Bitmap no larger than maxWidth x maxHeight (0 leaves a
 * side free), keeping its aspect ratio; FIT_XY fills the bounds exactly, CENTER_CROP covers them.
 */
public class ImageRequest extends Request<Bitmap> {
    private final Response.Listener<Bitmap> listener;
    private final int maxWidth;
    private final int maxHeight;
    private final ScaleType scaleType;
    private final Config decodeConfig;

    public ImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight,
                        ScaleType scaleType, Config decodeConfig, Response.ErrorListener errorListener) {
        super(url, errorListener);
        this.listener = listener;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.scaleType = scaleType;
        this.decodeConfig = decodeConfig;
    }

    @Override
    protected Response<Bitmap> parseNetworkResponse(byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = decodeConfig;
        // decodeByteArray gives null for bytes it cannot decode. That becomes an error Response
        // naming the URL, not a Bitmap.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null) {
            return Response.error(new RequestError("Not an image: " + getUrl()));
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // A bound of zero or less leaves that side at its decoded size.
        int targetWidth = maxWidth > 0 ? maxWidth : width;
        int targetHeight = maxHeight > 0 ? maxHeight : height;
        // FIT_XY skips the ratio, so the bitmap is stretched to exactly the target size. This may
        // change its shape and may enlarge it.
        if (scaleType != ScaleType.FIT_XY) {
            // Example: a 1000x500 image with bounds 200x200 gives ratio min(0.2, 0.4) = 0.2 and
            // 200x100 for any other scale type. For CENTER_CROP it gives max(0.2, 0.4) = 0.4 and
            // 400x200, which covers both bounds.
            double ratio = scaleType == ScaleType.CENTER_CROP
                    ? Math.max((double) targetWidth / width, (double) targetHeight / height)
                    : Math.min((double) targetWidth / width, (double) targetHeight / height);
            // Capping the ratio at 1 means these scale types only shrink: a 100x50 image in
            // 200x200 bounds stays 100x50.
            ratio = Math.min(ratio, 1.0);
            // Math.max keeps a very thin side from rounding to zero, which createScaledBitmap
            // rejects: 2000x1 at ratio 0.1 gives 200x1, not 200x0.
            targetWidth = Math.max(1, (int) Math.round(width * ratio));
            targetHeight = Math.max(1, (int) Math.round(height * ratio));
        }
        // Scaling is skipped when both sides already match, so the decoded bitmap itself is
        // returned.
        if (targetWidth != width || targetHeight != height) {
            bitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
        }
        return Response.success(bitmap);
    }

    @Override
    protected void deliverResponse(Bitmap response) {
        listener.onResponse(response);
    }
}
