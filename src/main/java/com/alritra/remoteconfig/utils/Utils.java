/*
 * Remote-config helpers: a fresh random UUID per call as a track id, and a check for an active
 * connected network.
 */
package com.alritra.remoteconfig.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.UUID;

public final class Utils {

    /** A new id for each call, tying together the events of one operation. */
    public static String getTrackId() {
        return UUID.randomUUID().toString();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as disconnected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
