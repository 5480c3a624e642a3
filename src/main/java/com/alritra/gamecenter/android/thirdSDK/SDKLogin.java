/*
 * Login channel contract in two steps. getIdentity signs in for a login type and emits an
 * IdentityInfo, which getToken then exchanges, together with extra login data, for a Result
 * wrapping a TokenInfo.
 */
package com.alritra.gamecenter.android.thirdSDK;

import com.alritra.alonesdk.internal.data.info.TokenInfo;
import com.alritra.alonesdk.internal.data.server.Result;
import com.alritra.alonesdk.login.IdentityInfo;

import java.util.HashMap;

import rx.Observable;

/**
 * A login channel: signs the user in to get an identity, then trades the identity for a login token.
 */
public interface SDKLogin {
    Observable<IdentityInfo> getIdentity(String loginType, HashMap<String, String> loginParams);

    Observable<Result<TokenInfo>> getToken(IdentityInfo identityInfo, HashMap<String, String> loginExtra);
}
