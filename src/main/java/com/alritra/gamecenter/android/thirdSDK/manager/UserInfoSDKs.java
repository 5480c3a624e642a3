/*
 * Process-wide registry of SDKUserInfo implementations by name, reached through get(), created
 * when the class loads.
 */
package com.alritra.gamecenter.android.thirdSDK.manager;

import com.alritra.gamecenter.android.thirdSDK.SDKUserInfo;

public class UserInfoSDKs extends SDKs<SDKUserInfo> {
    private static final UserInfoSDKs INSTANCE = new UserInfoSDKs();

    public static UserInfoSDKs get() {
        return INSTANCE;
    }
}
