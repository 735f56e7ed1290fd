/*
 * Launches the app's launcher activity under Robolectric with native graphics, answers the storage
 * prompt with a grant, and writes every visible window out as a PNG. settle() runs the looper for
 * three seconds after launch and again after the grant, so that work started by each step runs
 * before the windows are drawn.
 */
package com.veldalio.lithiumplayer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.android.providers.media.MediaProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app in Robolectric, its host here, as a user launches it: the launcher activity with
 * the videos of the folder in -Dstart.folder behind the media store, the storage permission
 * granted at its prompt, and a PNG of each window shown in target/start/. See the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        // The property is set before MediaProvider is registered on the next line. Without
        // -Dstart.folder it falls back to the working directory.
        System.setProperty("mediastore.root", System.getProperty("start.folder", "."));
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The activity class comes from the manifest's launch intent, so the run follows whichever
        // activity the app declares as its launcher.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        settle();
        // Tapping Allow on the app's own prompt issues the permission request whose request code
        // is reused below.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvAllow).performClick();
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Granting in the shadow before delivering the result keeps later permission checks
        // consistent with what the callback reported.
        shadowOf(activity.getApplication()).grantPermissions(storage);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, storage,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        settle();
        File out = new File("target/start");
        out.mkdirs();
        int n = 0;
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View window = WindowManagerGlobal.getInstance().getRootView(name);
            // Hidden windows are skipped, and so are zero-width ones, which Bitmap.createBitmap
            // would reject.
            if (window.isShown() && window.getWidth() > 0) {
                png(window, new File(out, "window-" + (++n) + ".png"));
            }
        }
        System.out.println("Wrote " + n + " window(s) to " + out.getAbsolutePath());
    }

    private static void settle() {
        Wait.forMillis(3000);
    }

    private static void png(View window, File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
