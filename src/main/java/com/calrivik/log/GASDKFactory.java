/*
 * Builds a new tracker on every call and stores its configuration in the shared config field, so
 * the configuration from the last call wins.
 */
package com.calrivik.log;

import com.calrivik.log.builder.GAConfiguration;
import com.calrivik.log.logapi.IGASDK;

/** The game's own tracker; its configuration names the collector first. */
public class GASDKFactory {
    public static volatile GAConfiguration config;

    public static synchronized IGASDK createGASDK(GAConfiguration configuration) {
        config = configuration;
        return new GASDKAPI(configuration);
    }
}
