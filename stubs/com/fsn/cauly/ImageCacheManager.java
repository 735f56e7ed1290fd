/*
 * Stand-in for the Cauly SDK's image loader (not served): fetches an image into a view.
 */
package com.fsn.cauly;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.function.Consumer;

import standin.AdNetworks;

public class ImageCacheManager {
    private static final ImageCacheManager instance = new ImageCacheManager();

    public static ImageCacheManager getInstance(Context context) {
        return instance;
    }

    public void setImageBitmap(String url, final ImageView view) {
        AdNetworks.fetchImages(new Consumer<Bitmap[]>() {
            @Override
            public void accept(Bitmap[] images) {
                view.setImageBitmap(images[0]);
            }
        }, url);
    }
}
