/*
 * Lazy singleton that keeps each registered PushSDK once, in registration order. It is created on
 * the first getInstance call through the holder class, which the JVM initializes only once.
 */
package com.alritra.pushbase.third.manager;

import com.alritra.pushbase.third.PushSDK;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide list of the push SDKs that the plug-ins registered.
 */
public class PushSDKRegister {

    /**
     * Copy-on-write list, so getAllSDK callers can iterate safely while plug-ins are still
     * registering.
     */
    private final List<PushSDK> sdks = new CopyOnWriteArrayList<>();

    private static class Holder {
        private static final PushSDKRegister ins = new PushSDKRegister();
    }

    public static PushSDKRegister getInstance() {
        return Holder.ins;
    }

    public void register(PushSDK sdk) {
        // Duplicates are detected with equals, so registering the same instance twice leaves a
        // single entry.
        if (!sdks.contains(sdk)) {
            sdks.add(sdk);
        }
    }

    public List<PushSDK> getAllSDK() {
        // Returns the live list rather than a copy, so changes made through it reach every caller.
        return sdks;
    }
}
