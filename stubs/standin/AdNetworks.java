/*
 * Shared by the ad network stand-ins in stubs/ (ad services that can't be had here): every
 * network answers a load with its own no-fill code, later on the main looper, unless a test's own
 * call to setFill turned filling on for it. A filled ad shows as a plain grey view with a label.
 */
package standin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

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
}
