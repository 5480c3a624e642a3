/*
 * Name-to-SDK registry whose methods all synchronize on the instance.
 */
package com.alritra.gamecenter.android.thirdSDK.manager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDKs of one kind, by name; a name registered again replaces the earlier SDK.
 */
public class SDKs<T> {
    /**
     * Insertion order is kept, so getAll lists SDKs in the order their names were first
     * registered; registering a name again keeps its original position.
     */
    private final Map<String, T> sdks = new LinkedHashMap<>();

    public synchronized void register(String name, T sdk) {
        sdks.put(name, sdk);
    }

    public synchronized T getSDK(String name) {
        return sdks.get(name);
    }

    public synchronized List<T> getAll() {
        // Returns a snapshot list, so callers can iterate over it while others register.
        return new ArrayList<>(sdks.values());
    }
}
