/*
 * Stand-in for com.a.p, a shrunk and renamed copy of Picasso that the com.fennera files were built
 * against: it keeps the shrunk names and hands every call on to Picasso 2.71828.
 *   p ~ Picasso, p.a ~ Picasso.Builder, p.d ~ Picasso.LoadedFrom, t ~ RequestCreator,
 *   d ~ Target, f ~ Callback, x ~ Transformation.
 */
package com.a;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Picasso;

public class p {
    final Picasso picasso;

    p(Picasso picasso) {
        this.picasso = picasso;
    }

    /** load(String) */
    public t a(String path) {
        return new t(picasso.load(path));
    }

    /** load(int resourceId) */
    public t a(int resourceId) {
        return new t(picasso.load(resourceId));
    }

    /** Picasso.Builder */
    public static class a {
        private final Picasso.Builder builder;

        public a(Context context) {
            builder = new Picasso.Builder(context);
        }

        /** defaultBitmapConfig(Bitmap.Config) */
        public a a(Bitmap.Config config) {
            builder.defaultBitmapConfig(config);
            return this;
        }

        /** build() */
        public p a() {
            return new p(builder.build());
        }
    }

    /** Picasso.LoadedFrom */
    public enum d {
        MEMORY, DISK, NETWORK;

        static d of(Picasso.LoadedFrom from) {
            return valueOf(from.name());
        }
    }
}
