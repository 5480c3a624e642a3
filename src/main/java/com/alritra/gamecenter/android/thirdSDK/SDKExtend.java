/*
 * Fire-and-forget command that a third-party SDK receives by SDK name and action.
 */
package com.alritra.gamecenter.android.thirdSDK;

public interface SDKExtend {
    void command(String sdkName, String action);
}
