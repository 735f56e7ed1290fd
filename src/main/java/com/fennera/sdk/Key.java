package com.fennera.sdk;

public class Key {
    /** Set when the ad server hands the ad request on to mediation. */
    public static boolean isMediation = false;

    public enum INTERSTITIAL_TYPE {FULL, SMALL, NORMAL, MEDIATION_NORMAL, MEDIATION_ADFIT_SMALL, SHORTCUT}

    public enum INTERSTITIAL_KEYCODE {ADCLICK, CLOSE}

    public enum ENDING_TYPE {FULL, SHORTCUT}

    public enum ENDING_KEYCODE {CANCEL, CLOSE, BACKKEY_CLOSE, ADCLICK}
}
