/*
 * Logs info and errors under the remote-config tag; String.valueOf makes a null message appear as
 * the text null.
 */
package com.alritra.remoteconfig.utils;

import android.util.Log;

public final class LogUtils {
    private static final String TAG = "[RemoteConfig]";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
