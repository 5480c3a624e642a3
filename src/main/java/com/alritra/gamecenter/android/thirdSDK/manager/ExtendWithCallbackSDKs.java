/*
 * Process-wide registry of SDKExtendWithCallback implementations by name, reached through get();
 * the single instance is created when the class loads.
 */
package com.alritra.gamecenter.android.thirdSDK.manager;

import com.alritra.gamecenter.android.thirdSDK.SDKExtendWithCallback;

public class ExtendWithCallbackSDKs extends SDKs<SDKExtendWithCallback> {
    private static final ExtendWithCallbackSDKs INSTANCE = new ExtendWithCallbackSDKs();

    public static ExtendWithCallbackSDKs get() {
        return INSTANCE;
    }
}
