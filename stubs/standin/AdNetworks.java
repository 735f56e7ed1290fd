/*
 * Shared by the ad network stand-ins in stubs/ (ad services that can't be had here): every
 * network answers a load with its own no-fill code, later on the main looper, unless a test's own
 * call to setFill turned filling on for it. A filled ad shows as a plain grey view with a label.
 */
package standin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

public final class AdNetworks {
    public static final String GOOGLE = "google";
    public static final String FACEBOOK = "facebook";
    public static final String CAULY = "cauly";
    public static final String ADPIE = "adpie";
    public static final String MOPUB = "mopub";
    public static final String ADFIT = "adfit";
    public static final String IRONSOURCE = "ironsource";
    public static final String TAPJOY = "tapjoy";

    private static final Set<String> filling = Collections.synchronizedSet(new HashSet<String>());

    private AdNetworks() {
    }

    /** For tests: makes a network fill (or stop filling) its ads. */
    public static void setFill(String network, boolean fill) {
        if (fill) {
            filling.add(network);
        } else {
            filling.remove(network);
        }
    }

    public static boolean fills(String network) {
        return filling.contains(network);
    }

    /** Runs a network's answer later on the main looper. */
    public static void later(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /** The plain look of a filled ad. */
    public static void showPlainAd(ViewGroup view, String network) {
        view.removeAllViews();
        view.setBackgroundColor(Color.LTGRAY);
        TextView label = new TextView(view.getContext());
        label.setText(network + " test ad");
        label.setTextColor(Color.BLACK);
        label.setGravity(Gravity.CENTER);
        view.addView(label, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Shows a filled full-screen ad: a plain dialog; closing it runs onClosed. */
    public static void showFullScreen(Context context, String network, final Runnable onClosed) {
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout ad = new FrameLayout(context);
        showPlainAd(ad, network);
        dialog.setContentView(ad);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                onClosed.run();
            }
        });
        dialog.show();
    }

    /** How long a filled rewarded video plays before it has earned its reward. */
    public static final long VIDEO_MS = 5000;

    /**
     * Shows a filled rewarded video: a plain dialog that plays for VIDEO_MS, then runs onRewarded;
     * closing it runs onClosed, with no reward when it closes earlier.
     */
    public static void showRewardedVideo(Context context, String network, final Runnable onRewarded, final Runnable onClosed) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(onRewarded, VIDEO_MS);
        showFullScreen(context, network, new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(onRewarded);
                onClosed.run();
            }
        });
    }

    /** What a filled native ad shows: the test's choice. */
    public static final class NativeContent {
        public final String title;
        public final String body;
        public final String callToAction;
        public final String iconUrl;
        public final String imageUrl;

        NativeContent(String title, String body, String callToAction, String iconUrl, String imageUrl) {
            this.title = title;
            this.body = body;
            this.callToAction = callToAction;
            this.iconUrl = iconUrl;
            this.imageUrl = imageUrl;
        }
    }

    private static NativeContent nativeContent = new NativeContent("", "", "", "", "");

    /** For tests: what filled native ads show (the icon and image are URLs). */
    public static void setNativeContent(String title, String body, String callToAction, String iconUrl, String imageUrl) {
        nativeContent = new NativeContent(title, body, callToAction, iconUrl, imageUrl);
    }

    public static NativeContent nativeContent() {
        return nativeContent;
    }

    /** Fetches images off the main thread and hands them (null for one that fails) to the main thread. */
    public static void fetchImages(final Consumer<Bitmap[]> then, final String... urls) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap[] images = new Bitmap[urls.length];
                for (int i = 0; i < urls.length; i++) {
                    try (InputStream in = new URL(urls[i]).openStream()) {
                        images[i] = BitmapFactory.decodeStream(in);
                    } catch (Exception e) {
                        images[i] = null;
                    }
                }
                later(new Runnable() {
                    @Override
                    public void run() {
                        then.accept(images);
                    }
                });
            }
        }).start();
    }

    /** Shows an image in a network's media view. */
    public static void showImage(ViewGroup mediaView, Bitmap image) {
        mediaView.removeAllViews();
        ImageView view = new ImageView(mediaView.getContext());
        view.setImageBitmap(image);
        mediaView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
