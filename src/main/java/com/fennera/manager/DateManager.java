/*
 * Formats the current date in the default time zone as an eight-digit yyyyMMdd string.
 */
package com.fennera.manager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateManager {
    /** Today, as yyyyMMdd. */
    public static String getDate() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
