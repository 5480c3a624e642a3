/*
 * Caches one tracker per project id and returns it on later calls.
 */
package com.calrivik.log;

import com.calrivik.log.builder.GAConfiguration;
import com.calrivik.log.logapi.IGASDK;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The trackers of the SDKs bundled in the app, one per project id. */
public class GASDK2InnerFactory {
    public static final Map<String, GASDKAPI> sdkInstanceMap = new ConcurrentHashMap<>();

    public static synchronized IGASDK createGASDK(GAConfiguration config) {
        // String.valueOf turns a null project id into the key "null", so every configuration
        // without a project id shares one entry.
        String key = String.valueOf(config.getProjectId());
        GASDKAPI api = sdkInstanceMap.get(key);
        // A new GASDKAPI replaces the cached one when none exists or the cached one was built with
        // a different application context. The same project id with the same context always
        // returns the first instance, ignoring the new configuration's other fields.
        if (api == null || api.bartonInitConfig.getContext().getApplicationContext() != config.getContext().getApplicationContext()) {
            api = new GASDKAPI(config);
            sdkInstanceMap.put(key, api);
        }
        return api;
    }
}
