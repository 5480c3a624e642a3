/*
 * Hooks a third-party SDK implements to exit the game or log the account out.
 */
package com.alritra.gamecenter.android.thirdSDK;

public interface SDKExit {
    void exitGame();

    void logoutAccount();
}
