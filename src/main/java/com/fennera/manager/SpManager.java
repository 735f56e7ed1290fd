package com.fennera.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's preferences. Keys are the literal strings its callers use, such as "Key.AUID".
 */
public class SpManager {
    /**
     * All keys share this one private file; renaming it loses every stored value, including the
     * user id.
     */
    private static final String PREF_NAME = "fennera_sdk";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        // Missing keys read as "", false or 0, so callers can't tell an absent value from a stored
        // one.
        return prefs(context).getString(key, "");
    }

    public static void setString(Context context, String key, String value) {
        // apply writes to disk in the background; the new value reads back from memory at once.
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static long getLong(Context context, String key) {
        return prefs(context).getLong(key, 0);
    }

    public static void setLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    /** The dim amount behind the SDK's dialogs; below 0 when the media set none. */
    public static float getFloat(Context context) {
        // The -1 default marks a dim amount that was never set.
        return prefs(context).getFloat("Key.DIM_AMOUNT", -1f);
    }
}
