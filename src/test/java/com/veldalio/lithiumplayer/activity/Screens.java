package com.veldalio.lithiumplayer.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.android.providers.media.MediaProvider;
import com.prilatec.sdk.AdServer;
import com.veldalio.lithiumplayer.Wait;
import com.veldalio.lithiumplayer.util.TinyDB;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** What the screen tests share: a device with videos, its servers, and taps on lists and popups. */
public final class Screens {
    private Screens() {
    }

    /**
     * The media store over external storage; the app's servers pointed at the stand-in. Each test
     * has its own external storage, so FileProvider's roots, kept for the process, are dropped.
     */
    static void device(AdServer servers) throws ReflectiveOperationException {
        // sCache is static, so the field is read with a null instance. It is cleared before the
        // provider is set up, so the next FileProvider lookup builds its roots from this test's
        // storage directory.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        new File(Environment.getExternalStorageDirectory(), "Download").mkdirs();
        // Stored before any activity is built, so whatever reads config_url gets this test's
        // server.
        new TinyDB(RuntimeEnvironment.getApplication()).putString("config_url", servers.server.getUrl() + "/app/main/config.json");
    }

    static File video(String path) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        // 4096 zero bytes; only the file's existence and size are set.
        Files.write(file.toPath(), new byte[4096]);
        return file;
    }

    static void grantStorage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The row of a list once it is laid out. */
    static View row(RecyclerView list, int position) {
        // The lambda's result is not kept, so the holder is looked up again once it exists.
        Wait.until(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static int spanCount(RecyclerView list) {
        // Throws ClassCastException unless the list uses a GridLayoutManager.
        return ((androidx.recyclerview.widget.GridLayoutManager) list.getLayoutManager()).getSpanCount();
    }

    /** Taps the item of the popup menu shown last (the app's androidx popups). */
    static void choosePopupItem(int position) {
        Wait.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = find(popup.getContentView(), ListView.class);
        // Positions count from 0, so the row at position is attached only once there are more than
        // position children.
        Wait.until(() -> items.getChildCount() > position);
        items.performItemClick(items.getChildAt(position), position, position);
    }

    /**
     * Searches depth first, checking a parent before its children. Returns the root itself if it
     * matches, otherwise the first match in child order, or null if nothing matches.
     */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void settle() {
        // A fixed 300 ms pause, for work that has no condition to wait on.
        Wait.forMillis(300);
    }
}
