/*
 * Log helpers: debug output only while AnalyticsMessages.debug is true, info always, and printJson
 * writes a header line above the message.
 */
package com.calrivik.log.utils;

import android.util.Log;

import com.calrivik.log.message.AnalyticsMessages;

public class GASDKLog {
    public static void d(String tag, String msg) {
        if (AnalyticsMessages.debug) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void printJson(String tag, String msg, String headString) {
        Log.i(tag, headString + "\n" + msg);
    }
}
