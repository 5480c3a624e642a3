/*
 * Process-wide registry of SDKExtend implementations by name, reached through get(), created when
 * the class loads.
 */
package com.alritra.gamecenter.android.thirdSDK.manager;

import com.alritra.gamecenter.android.thirdSDK.SDKExtend;

public class ExtendSDKs extends SDKs<SDKExtend> {
    private static final ExtendSDKs INSTANCE = new ExtendSDKs();

    public static ExtendSDKs get() {
        return INSTANCE;
    }
}
