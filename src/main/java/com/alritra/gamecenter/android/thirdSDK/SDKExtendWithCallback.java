/*
 * Command by SDK name and action whose string answer comes back through a Callback.
 */
package com.alritra.gamecenter.android.thirdSDK;

import com.alritra.alonesdk.Callback;

public interface SDKExtendWithCallback {
    void command(String sdkName, String action, Callback<String> callback);
}
