/*
 * Thin wrapper over one named, private SharedPreferences file; every getInstance call builds a new
 * wrapper. RemoteConfigManager's applicationContext must already be set, because the constructor
 * reads it directly.
 */
package com.alritra.remoteconfig.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alritra.remoteconfig.RemoteConfigManager;

/**
 * Named SharedPreferences of the application context the RemoteConfigManager holds.
 */
public final class SPUtils {
    private final SharedPreferences sp;

    private SPUtils(String name) {
        sp = RemoteConfigManager.getIns().applicationContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance(String name) {
        return new SPUtils(name);
    }

    public String getString(String key) {
        // A missing key reads as an empty string, so an absent key and a stored empty string look
        // the same.
        return sp.getString(key, "");
    }

    public void put(String key, String value) {
        // apply commits to memory at once and writes to disk in the background, so an immediate
        // read sees the new value.
        sp.edit().putString(key, value).apply();
    }
}
