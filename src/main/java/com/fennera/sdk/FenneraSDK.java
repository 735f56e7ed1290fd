package com.fennera.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.fennera.manager.SpManager;

import java.util.UUID;

/**
 * The SDK for one media (app): created once with its media code, after which the ad views and
 * dialogs can request ads.
 */
public class FenneraSDK {
    private static FenneraSDK instance;
    private final String mediaCode;

    public FenneraSDK(Context context, String mediaCode) {
        this.mediaCode = mediaCode;
        // The user id is made once and kept across launches; later instances reuse it.
        if (TextUtils.isEmpty(SpManager.getString(context, "Key.AUID"))) {
            SpManager.setString(context, "Key.AUID", UUID.randomUUID().toString());
        }
        // The latest construction wins, and get returns it.
        instance = this;
    }

    /** The SDK once it has been created, else null. */
    public static FenneraSDK get(Context context) {
        // The context is not used.
        return instance;
    }

    String getMediaCode() {
        return mediaCode;
    }
}
