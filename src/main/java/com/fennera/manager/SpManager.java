package com.fennera.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's preferences. Keys are the literal strings its callers use, such as "Key.AUID".
 */
public class SpManager {
    private static final String PREF_NAME = "fennera_sdk";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void setString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
