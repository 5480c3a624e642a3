/*
 * Process-wide registry of SDKExit implementations by name, reached through get(), created when
 * the class loads.
 */
package com.alritra.gamecenter.android.thirdSDK.manager;

import com.alritra.gamecenter.android.thirdSDK.SDKExit;

public class ExitSDKs extends SDKs<SDKExit> {
    private static final ExitSDKs INSTANCE = new ExitSDKs();

    public static ExitSDKs get() {
        return INSTANCE;
    }
}
