/*
 * Stand-in for the MoPub SDK (not served; see standin.AdNetworks): initialisation and privacy.
 */
package com.mopub.common;

import android.content.Context;

import com.mopub.common.privacy.PersonalInfoManager;

import standin.AdNetworks;

public class MoPub {
    private static boolean initialized;
    private static Context appContext;
    private static final PersonalInfoManager personalInfoManager = new PersonalInfoManager();

    public static boolean isSdkInitialized() {
        return initialized;
    }

    /**
     * The configuration is ignored here.
     */
    public static void initializeSdk(Context context, SdkConfiguration configuration, final SdkInitializationListener listener) {
        appContext = context.getApplicationContext();
        AdNetworks.later(new Runnable() {
            @Override
            public void run() {
                initialized = true;
                if (listener != null) {
                    listener.onInitializationFinished();
                }
            }
        });
    }

    /** The context the SDK was initialised with, where its full-screen ads are shown. */
    public static Context getContext() {
        return appContext;
    }

    public static PersonalInfoManager getPersonalInformationManager() {
        return personalInfoManager;
    }
}
