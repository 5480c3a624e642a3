/*
 * Process-wide registry of SDKLifeMore implementations by name, reached through get(), created
 * when the class loads.
 */
package com.alritra.gamecenter.android.thirdSDK.manager;

import com.alritra.gamecenter.android.thirdSDK.SDKLifeMore;

public class LifeMoreSDKs extends SDKs<SDKLifeMore> {
    private static final LifeMoreSDKs INSTANCE = new LifeMoreSDKs();

    public static LifeMoreSDKs get() {
        return INSTANCE;
    }
}
