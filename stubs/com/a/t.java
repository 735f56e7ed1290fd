/*
 * Stand-in for the shrunk Picasso's RequestCreator (see p.java); hands on to Picasso 2.71828.
 */
package com.a;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class t {
    /** Picasso holds targets weakly; these stay reachable until their load ends. */
    private static final Set<Target> pending = Collections.synchronizedSet(new HashSet<Target>());
    private final RequestCreator creator;

    t(RequestCreator creator) {
        this.creator = creator;
    }

    /** fit() */
    public t a() {
        creator.fit();
        return this;
    }

    /** centerInside() */
    public t d() {
        creator.centerInside();
        return this;
    }

    /** centerCrop() */
    public t e() {
        creator.centerCrop();
        return this;
    }

    /** noFade() */
    public t f() {
        creator.noFade();
        return this;
    }

    /** transform(Transformation) */
    public t a(final x transformation) {
        creator.transform(new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                return transformation.a(source);
            }

            @Override
            public String key() {
                return transformation.a();
            }
        });
        return this;
    }

    /** into(ImageView) */
    public void a(ImageView target) {
        creator.into(target);
    }

    /** into(ImageView, Callback) */
    public void a(ImageView target, final f callback) {
        creator.into(target, new Callback() {
            @Override
            public void onSuccess() {
                callback.a();
            }

            @Override
            public void onError(Exception e) {
                callback.a(e);
            }
        });
    }

    /** into(Target) */
    public void a(final d target) {
        Target adapter = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                pending.remove(this);
                target.a(bitmap, p.d.of(from));
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                pending.remove(this);
                target.a(e, errorDrawable);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                target.a(placeHolderDrawable);
            }
        };
        pending.add(adapter);
        creator.into(adapter);
    }
}
