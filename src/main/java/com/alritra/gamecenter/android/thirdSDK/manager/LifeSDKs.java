/*
 * Process-wide registry of SDKLife implementations by name, reached through get(), created when
 * the class loads.
 */
package com.alritra.gamecenter.android.thirdSDK.manager;

import com.alritra.gamecenter.android.thirdSDK.SDKLife;

public class LifeSDKs extends SDKs<SDKLife> {
    private static final LifeSDKs INSTANCE = new LifeSDKs();

    public static LifeSDKs get() {
        return INSTANCE;
    }
}
