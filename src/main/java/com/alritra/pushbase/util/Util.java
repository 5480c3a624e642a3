/*
 * Supplies default locale and time-zone values for token reports.
 */
package com.alritra.pushbase.util;

import java.util.Locale;
import java.util.TimeZone;

public class Util {

    public static final String defalutValuePre = "GROWSDK-PUSHSDK-DEFAULT-";

    public static String getCurrentTimeZone() {
        // Standard-time short name that ignores daylight saving; zones without an abbreviation
        // give a form like GMT+08:00.
        return TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }


}
