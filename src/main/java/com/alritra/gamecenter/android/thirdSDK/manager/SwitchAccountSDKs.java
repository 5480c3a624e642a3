/*
 * Process-wide registry of SDKSwitchAccount implementations by name; each of them is also an
 * SDKLogin. It is reached through get().
 */
package com.alritra.gamecenter.android.thirdSDK.manager;

import com.alritra.gamecenter.android.thirdSDK.SDKSwitchAccount;

public class SwitchAccountSDKs extends SDKs<SDKSwitchAccount> {
    private static final SwitchAccountSDKs INSTANCE = new SwitchAccountSDKs();

    public static SwitchAccountSDKs get() {
        return INSTANCE;
    }
}
