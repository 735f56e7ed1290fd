/*
 * Stand-in for the MoPub SDK (not served).
 */
package com.mopub.common.logging;

public class MoPubLog {
    public enum LogLevel {NONE, INFO, DEBUG}
}
