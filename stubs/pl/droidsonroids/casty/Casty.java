/*
 * Stand-in for Casty (pl.droidsonroids.casty, in the modified form this app was built against;
 * not served), the Google Cast helper. The cast device is a device: it is never connected unless
 * a test's own call to setConnected connects it. What the app hands it is kept by CastyPlayer.
 */
package pl.droidsonroids.casty;

import android.app.Activity;

import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaControlIntent;
import androidx.mediarouter.media.MediaRouteSelector;

import java.lang.ref.WeakReference;

public class Casty {
    private static boolean connected;
    private static Casty current;
    private final CastyPlayer player = new CastyPlayer();
    private OnConnectChangeListener onConnectChangeListener;

    public interface OnConnectChangeListener {
        void onConnected();

        void onDisconnected();
    }

    private Casty() {
    }

    public static Casty create(WeakReference<Activity> activity) {
        current = new Casty();
        return current;
    }

    /** For tests: connects (or disconnects) the cast device. */
    public static void setConnected(boolean isConnected) {
        connected = isConnected;
        if (!isConnected) {
            CastyPlayer.stop();
        }
        if (current != null && current.onConnectChangeListener != null) {
            if (isConnected) {
                current.onConnectChangeListener.onConnected();
            } else {
                current.onConnectChangeListener.onDisconnected();
            }
        }
    }

    /**
     * This stub adds no mini controller; Casty adds one to the activity's layout.
     */
    public Casty withMiniController() {
        return this;
    }

    /** Lets the button look for cast devices. */
    public void setUpMediaRouteButton(MediaRouteButton button) {
        button.setRouteSelector(new MediaRouteSelector.Builder()
                .addControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK).build());
    }

    public boolean isConnected() {
        return connected;
    }

    public CastyPlayer getPlayer() {
        return player;
    }

    public void setOnConnectChangeListener(OnConnectChangeListener listener) {
        onConnectChangeListener = listener;
    }
}
