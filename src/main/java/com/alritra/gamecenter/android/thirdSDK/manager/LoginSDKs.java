/*
 * Process-wide registry of SDKLogin implementations by name, reached through get(), created when
 * the class loads.
 */
package com.alritra.gamecenter.android.thirdSDK.manager;

import com.alritra.gamecenter.android.thirdSDK.SDKLogin;

public class LoginSDKs extends SDKs<SDKLogin> {
    private static final LoginSDKs INSTANCE = new LoginSDKs();

    public static LoginSDKs get() {
        return INSTANCE;
    }
}
