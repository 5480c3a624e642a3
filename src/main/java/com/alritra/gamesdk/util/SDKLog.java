package com.alritra.gamesdk.util;

import android.util.Log;

public class SDKLog {
    private static final String TAG = "[GAMESDK]";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
