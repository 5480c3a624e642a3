/*
 * Process-wide registry of SDKDestroy implementations by name, reached through get(); the instance
 * is created when the class loads.
 */
package com.alritra.gamecenter.android.thirdSDK.manager;

import com.alritra.gamecenter.android.thirdSDK.SDKDestroy;

public class DestroySDKs extends SDKs<SDKDestroy> {
    private static final DestroySDKs INSTANCE = new DestroySDKs();

    public static DestroySDKs get() {
        return INSTANCE;
    }
}
