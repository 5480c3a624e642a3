/*
 * Process-wide registry of SDKPay implementations by name, reached through get(), created when the
 * class loads.
 */
package com.alritra.gamecenter.android.thirdSDK.manager;

import com.alritra.gamecenter.android.thirdSDK.SDKPay;

public class PaySDKs extends SDKs<SDKPay> {
    private static final PaySDKs INSTANCE = new PaySDKs();

    public static PaySDKs get() {
        return INSTANCE;
    }
}
