/*
 * Channel hook that emits a string map of user info for a login type.
 */
package com.alritra.gamecenter.android.thirdSDK;

import java.util.HashMap;

import rx.Observable;

public interface SDKUserInfo {
    Observable<HashMap<String, String>> getUserInfo(String loginType);
}
