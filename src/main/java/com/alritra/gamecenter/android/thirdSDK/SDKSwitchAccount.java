/*
 * Login channel that can also switch account, emitting the new IdentityInfo for the given account
 * type.
 */
package com.alritra.gamecenter.android.thirdSDK;

import com.alritra.alonesdk.login.IdentityInfo;

import java.util.HashMap;

import rx.Observable;

public interface SDKSwitchAccount extends SDKLogin {
    Observable<IdentityInfo> switchAccount(String accountType, HashMap<String, String> loginParams);
}
