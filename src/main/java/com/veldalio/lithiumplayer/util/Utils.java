/*
 * Static helpers for the player: device checks, lists for the subtitle settings, and formatting of
 * sizes, dates and durations. They also cover finding a subtitle file's charset and writing a text
 * file to external storage. The helpers share no state.
 */
package com.veldalio.lithiumplayer.util;

import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Environment;

import org.mozilla.universalchardet.UniversalDetector;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class Utils {

    public static boolean hasGooglePlayservice(Context context) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, and that
            // exception is the only way this method returns false.
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isDirectToTV(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // A missing UiModeManager counts as not a TV.
        return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * Subtitle colours; the settings keep the index of the chosen one.
     */
    public static ArrayList<String> getColors(Context context) {
        // The order of the list matters, because the settings save a position in it. Reordering
        // the list changes the colour a saved index selects.
        return new ArrayList<>(Arrays.asList("#FFFFFF", "#FFFF00", "#00FFFF", "#00FF00", "#FF9800",
                "#FF4081", "#F44336", "#2196F3", "#9E9E9E", "#000000"));
    }

    /**
     * Subtitle sizes in sp; the settings keep the index of the chosen one.
     */
    public static ArrayList<String> getSubsSize(Context context) {
        ArrayList<String> sizes = new ArrayList<>();
        // Gives 16 entries, 12 through 42 in steps of 2. The saved index picks one, so changing
        // the step or range shifts what stored settings mean.
        for (int size = 12; size <= 42; size += 2) {
            sizes.add(String.valueOf(size));
        }
        return sizes;
    }

    public static String getFileSize(long size) {
        if (size <= 0) {
            return "0 B";
        }
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        // The unit is the whole power of 1024 below the size. For 1536 the ratio of logs is about
        // 1.06, so group 1 gives "1.5 KB". Sizes of 1024^5 and above stay in TB.
        int group = Math.min(units.length - 1, (int) (Math.log10(size) / Math.log10(1024)));
        // Locale.US keeps the decimal point a dot on every device.
        return String.format(Locale.US, "%.1f %s", size / Math.pow(1024, group), units[group]);
    }

    public static String convertDatetime(long timeMillis) {
        // Formats in the device's default time zone.
        return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).format(new Date(timeMillis));
    }

    public static String formatTime(int timeMs) {
        // Integer division drops any partial second. For example, 3725999 ms shows as 1:02:05, and
        // 125000 ms shows as 02:05 with no hours field.
        int totalSeconds = timeMs / 1000;
        int hours = totalSeconds / 3600;
        int minutes = totalSeconds / 60 % 60;
        int seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * The charset the text at url is written in, as detected from its bytes; UTF-8 when unsure.
     */
    public static String getEncodingCharset(URL url) throws IOException {
        UniversalDetector detector = new UniversalDetector(null);
        InputStream is = url.openStream();
        try {
            byte[] buffer = new byte[4096];
            int count;
            // Reading stops at end of stream or as soon as the detector is sure, so a large file
            // is not read whole.
            while ((count = is.read(buffer)) > 0 && !detector.isDone()) {
                detector.handleData(buffer, 0, count);
            }
        } finally {
            is.close();
        }
        // dataEnd() makes the detector settle on its best guess even when reading stopped early.
        // getDetectedCharset() can still return null, which becomes UTF-8.
        detector.dataEnd();
        String charset = detector.getDetectedCharset();
        return charset != null ? charset : "UTF-8";
    }

    /**
     * Writes text to a file in the caller's folder on external storage, where the partner app
     * named by userId reads it.
     */
    public static void generateNoteOnSD(String fileName, String text, String userId) {
        try {
            // The folder sits under the root of external storage, named by userId, and is created
            // with any missing parents.
            File folder = new File(Environment.getExternalStorageDirectory(), userId);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            FileWriter writer = new FileWriter(new File(folder, fileName));
            writer.write(text);
            writer.close();
        } catch (IOException e) {
            // An I/O failure is only printed, so the caller gets no sign that the write failed.
            e.printStackTrace();
        }
    }
}
