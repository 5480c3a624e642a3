/*
 * Sends each SDK operation to the third-party integration registered for a type, channel or name,
 * found in a separate registry per capability (login, switch account, user info, pay, exit,
 * extend, lifecycle). Login flows chain an identity step into a token step, and the private
 * getToken stamps each successful token with the login type, an auto flag and two tracking ids. A
 * failed lookup either returns an error Observable (LoginTypeError or PayTypeError) or, for void
 * commands, logs and returns. init subscribes to activity lifecycle events on RxBus and fans each
 * one out to every registered lifecycle integration; each call to init adds another full set of
 * subscribers.
 */
package com.alritra.alonesdk.internal.event.invoker;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alritra.alonesdk.Callback;
import com.alritra.alonesdk.internal.data.info.OrderInfo;
import com.alritra.alonesdk.internal.data.info.TokenInfo;
import com.alritra.alonesdk.internal.data.server.Result;
import com.alritra.alonesdk.internal.event.RxBus;
import com.alritra.alonesdk.internal.event.UnSafeEvent;
import com.alritra.alonesdk.internal.exception.LoginTypeError;
import com.alritra.alonesdk.internal.exception.PayTypeError;
import com.alritra.alonesdk.internal.login.LoginUtil;
import com.alritra.alonesdk.internal.pay.PayResult;
import com.alritra.alonesdk.login.IdentityInfo;
import com.alritra.alonesdk.pay.PayReq;
import com.alritra.gamecenter.android.thirdSDK.SDKDestroy;
import com.alritra.gamecenter.android.thirdSDK.SDKExit;
import com.alritra.gamecenter.android.thirdSDK.SDKExtend;
import com.alritra.gamecenter.android.thirdSDK.SDKExtendWithCallback;
import com.alritra.gamecenter.android.thirdSDK.SDKLife;
import com.alritra.gamecenter.android.thirdSDK.SDKLifeMore;
import com.alritra.gamecenter.android.thirdSDK.SDKLogin;
import com.alritra.gamecenter.android.thirdSDK.SDKPay;
import com.alritra.gamecenter.android.thirdSDK.SDKSwitchAccount;
import com.alritra.gamecenter.android.thirdSDK.SDKUserInfo;
import com.alritra.gamecenter.android.thirdSDK.manager.DestroySDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.ExitSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.ExtendSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.ExtendWithCallbackSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.LifeMoreSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.LifeSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.LoginSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.PaySDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.SwitchAccountSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.UserInfoSDKs;
import com.alritra.gamesdk.util.SDKLog;

import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Keeps no state of its own; every method queries the registries at call time, so integrations
 * registered after construction are still found.
 */
public class SdkInvoker {

    /**
     * Returns the matched login SDK's identity stream as-is, with no token exchange; an unknown
     * type surfaces through onError instead of a thrown exception.
     */
    public Observable<IdentityInfo> getIdentity(String loginTypeStr, HashMap<String, String> loginParams) {

        SDKLog.i("invoke login sdk getIdentity " + loginTypeStr + "\t" + (loginParams == null ? "" : loginParams.toString()));

        final SDKLogin login = LoginSDKs.get().getSDK(loginTypeStr);

        if (login == null) {
            SDKLog.i("query login sdk failed");
            return Observable.error(new LoginTypeError(loginTypeStr));
        }

        return login.getIdentity(loginTypeStr, loginParams);
    }

    /**
     * Dereferences identityInfo immediately, so a null argument throws before any Observable
     * exists. The SDK is chosen by identityInfo.type, and the identity's own extras become
     * loginExtra, so the auto flag is read from them.
     */
    public Observable<Result<TokenInfo>> getToken(final IdentityInfo identityInfo) {
        SDKLog.i("invoke login sdk getToken " + identityInfo.type + "\t" + identityInfo.indentity + "\t" + (identityInfo.extras == null ? "" : identityInfo.extras.toString()));

        final SDKLogin login = LoginSDKs.get().getSDK(identityInfo.type);
        if (login == null) {
            SDKLog.i("query login sdk failed");
            return Observable.error(new LoginTypeError(identityInfo.type));
        }

        return getToken(identityInfo, login, identityInfo.extras);
    }

    /**
     * Unlike getToken(IdentityInfo), this passes the caller's loginParams, not the identity's
     * extras, to the token step, so the auto flag comes from the original request.
     */
    public Observable<Result<TokenInfo>> loginByType(String loginType, final HashMap<String, String> loginParams) {

        SDKLog.i("invoke login sdk loginByType " + loginType + "\t" + (loginParams == null ? "" : loginParams.toString()));

        final SDKLogin login = LoginSDKs.get().getSDK(loginType);
        if (login == null) {
            SDKLog.i("query login sdk failed");
            return Observable.error(new LoginTypeError(loginType));
        }

        // Each emitted identity is turned into a token request on the same SDK instance; an error
        // from either step ends the combined stream.
        return login.getIdentity(loginType, loginParams)
                .flatMap(new Func1<IdentityInfo, Observable<Result<TokenInfo>>>() {
                    @Override
                    public Observable<Result<TokenInfo>> call(IdentityInfo identityInfo) {
                        return getToken(identityInfo, login, loginParams);
                    }
                });
    }

    /**
     * Changes only results that are OK and carry data; failed or empty results pass through
     * untouched. The TokenInfo is modified in place rather than copied.
     */
    private Observable<Result<TokenInfo>> getToken(final IdentityInfo identityInfo, final SDKLogin sdkLogin, final HashMap<String, String> loginExtra) {
        return sdkLogin.getToken(identityInfo, loginExtra)
                .map(new Func1<Result<TokenInfo>, Result<TokenInfo>>() {
                    @Override
                    public Result<TokenInfo> call(Result<TokenInfo> tokenInfoResult) {
                        if (tokenInfoResult.getData() != null && tokenInfoResult.isOk()) {
                            // The type is overwritten with the identity's type, whatever the SDK
                            // put there.
                            tokenInfoResult.getData().type = identityInfo.type;
                            tokenInfoResult.getData().auto = LoginUtil.getExtraAuto(loginExtra);
                            // extras may come back null from the SDK; creating it here keeps the
                            // puts below from throwing.
                            if (tokenInfoResult.getData().extras == null) {
                                tokenInfoResult.getData().extras = new HashMap<String, String>();
                            }
                            // Both keys are always written when this block runs; a missing ids map
                            // or an absent or empty entry becomes "". Example: ids holding only
                            // sdk_interface_type=x gives extras sdk_interface_type=x and
                            // sdk_login_track_id="".
                            tokenInfoResult.getData().extras.put("sdk_interface_type",
                                    identityInfo.ids != null && !TextUtils.isEmpty(identityInfo.ids.get("sdk_interface_type")) ?
                                            identityInfo.ids.get("sdk_interface_type") : "");
                            tokenInfoResult.getData().extras.put("sdk_login_track_id",
                                    identityInfo.ids != null && !TextUtils.isEmpty(identityInfo.ids.get("sdk_login_track_id")) ?
                                            identityInfo.ids.get("sdk_login_track_id") : "");
                        }

                        return tokenInfoResult;
                    }
                });
    }

    /**
     * Looks up the SwitchAccountSDKs registry but reports a miss as LoginTypeError. The found
     * object is passed to getToken as its SDKLogin, and the token step reads loginExtra from the
     * switched identity's extras, not from loginParams.
     */
    public Observable<Result<TokenInfo>> switchThirdAccount(String accountType, final HashMap<String, String> loginParams) {
        final SDKSwitchAccount switchAccount = SwitchAccountSDKs.get().getSDK(accountType);
        if (switchAccount == null) {
            SDKLog.i("query switchAccount sdk failed");
            return Observable.error(new LoginTypeError(accountType));
        }
        return switchAccount.switchAccount(accountType, loginParams)
                .flatMap(new Func1<IdentityInfo, Observable<Result<TokenInfo>>>() {
                    @Override
                    public Observable<Result<TokenInfo>> call(IdentityInfo identityInfo) {
                        return getToken(identityInfo, switchAccount, identityInfo.extras);
                    }
                });
    }

    /**
     * Only method here that sets threads: the user-info work is subscribed on the computation
     * scheduler and results are delivered on the Android main thread. The other methods leave
     * threading to the SDK or the caller.
     */
    public Observable<HashMap<String, String>> getUserInfo(String loginType) {

        final SDKUserInfo userInfo = UserInfoSDKs.get().getSDK(loginType);
        if (userInfo == null) {
            SDKLog.i("query userInfo sdk failed");
            return Observable.error(new LoginTypeError(loginType));
        }
        return userInfo.getUserInfo(loginType)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Misses are reported as PayTypeError carrying the channel string.
     */
    public Observable<HashMap<String, String>> getPayInfo(String channel) {

        final SDKPay pay = PaySDKs.get().getSDK(channel);
        if (pay == null) {
            SDKLog.i("query pay sdk failed [" + channel + "]");
            return Observable.error(new PayTypeError(channel));
        }
        return pay.getPayInfo(channel);
    }

    /**
     * Same lookup as payByTypeNew; the two differ only in which SDKPay.pay overload receives the
     * request (OrderInfo here, PayReq there).
     */
    public Observable<PayResult> payByType(String payType, OrderInfo orderInfo) {

        final SDKPay pay = PaySDKs.get().getSDK(payType);
        if (pay == null) {
            SDKLog.i("query pay sdk failed [" + payType + "]");
            return Observable.error(new PayTypeError(payType));
        }
        return pay.pay(payType, orderInfo);
    }

    public Observable<PayResult> payByTypeNew(String payType, PayReq payReq) {
        final SDKPay pay = PaySDKs.get().getSDK(payType);
        if (pay == null) {
            SDKLog.i("query pay sdk failed [" + payType + "]");
            return Observable.error(new PayTypeError(payType));
        }
        return pay.pay(payType, payReq);
    }

    /**
     * A missing SDK is only logged; the caller gets no signal that nothing ran.
     */
    public void exitGame(String sdkName) {
        SDKExit exit = ExitSDKs.get().getSDK(sdkName);
        if (exit == null) {
            SDKLog.e("The corresponding SDK was not found, please confirm sdkname");
            return;
        }
        exit.exitGame();
    }

    /**
     * Uses the same ExitSDKs registry as exitGame, calling logout instead of exit.
     */
    public void logoutAccount(String sdkName) {
        SDKExit exit = ExitSDKs.get().getSDK(sdkName);
        if (exit == null) {
            SDKLog.e("The corresponding SDK was not found, please confirm sdkname");
            return;
        }
        exit.logoutAccount();
    }

    /**
     * Passes sdkName through as the command's first argument alongside action; there is no result,
     * and a miss is only logged.
     */
    public void thirdExtend(String sdkName, String action) {
        SDKExtend sdkExtend = ExtendSDKs.get().getSDK(sdkName);
        if (sdkExtend == null) {
            SDKLog.e("未找到对应的SDK，请确认sdkName");
            return;
        }
        sdkExtend.command(sdkName, action);
    }

    /**
     * When no SDK is found, stringCallback is never invoked, so a caller waiting on it receives no
     * reply.
     */
    public void thirdExtendWithCallback(String sdkName, String action, Callback<String> stringCallback){
        SDKExtendWithCallback sdkExtendWithCallback = ExtendWithCallbackSDKs.get().getSDK(sdkName);
        if (sdkExtendWithCallback == null) {
            SDKLog.e("未找到对应的SDK，请确认sdkName");
            return;
        }
        sdkExtendWithCallback.command(sdkName, action,stringCallback);
    }

    /**
     * Each subscription stays registered for the life of the shared bus. An event published before
     * this runs reaches these handlers only if its subject replays earlier values.
     */
    public void init() {

        RxBus.get().subscribe(new UnSafeEvent<Activity>("ON_ACT_DESTROY") {
            @Override
            public void onNext(Activity activity) {
                callOnActivityDestory(activity);
            }
        });

        RxBus.get().subscribe(new UnSafeEvent<Activity>("ON_ACT_PAUSE") {
            @Override
            public void onNext(Activity activity) {
                callOnPause(activity);
            }
        });

        // The restart, stop and start handlers ignore the Activity payload because the SDKLifeMore
        // calls take no argument.
        RxBus.get().subscribe(new UnSafeEvent<Activity>("ON_ACT_RESTART") {
            @Override
            public void onNext(Activity activity) {
                callOnRestart();
            }
        });

        RxBus.get().subscribe(new UnSafeEvent<Activity>("ON_ACT_STOP") {
            @Override
            public void onNext(Activity activity) {
                callOnStop();
            }
        });

        RxBus.get().subscribe(new UnSafeEvent<Activity>("ON_ACT_START") {
            @Override
            public void onNext(Activity activity) {
                callOnStart();
            }
        });

        // This key carries an Intent rather than an Activity, so its publisher must send that
        // type.
        RxBus.get().subscribe(new UnSafeEvent<Intent>("ON_NEW_INTENT") {
            @Override
            public void onNext(Intent intent) {
                callOnNewIntent(intent);
            }
        });

        RxBus.get().subscribe(new UnSafeEvent<Activity>("ON_ACT_RESUME") {
            @Override
            public void onNext(Activity activity) {
                callOnResume(activity);
            }
        });

        // Results are forwarded to the LifeSDKs group, the same group as resume and pause, not to
        // LifeMoreSDKs.
        RxBus.get().subscribe(new UnSafeEvent<SDKLife.ActivityResult>("ON_ACT_RESULT") {
            @Override
            public void onNext(SDKLife.ActivityResult result) {
                callOnActivityResult(result);
            }
        });
    }

    /**
     * The four LifeMoreSDKs dispatchers skip a null or empty list but do not null-check individual
     * entries, unlike the SDKLife and SDKDestroy loops below.
     */
    private void callOnNewIntent(Intent intent) {
        List<SDKLifeMore> sdkLifes = LifeMoreSDKs.get().getAll();
        if (sdkLifes != null && sdkLifes.size() > 0) {
            for (SDKLifeMore life : sdkLifes) {
                life.onNewIntent(intent);
            }
        }
    }

    private void callOnStart() {
        List<SDKLifeMore> sdkLifes = LifeMoreSDKs.get().getAll();
        if (sdkLifes != null && sdkLifes.size() > 0) {
            for (SDKLifeMore life : sdkLifes) {
                life.onStart();
            }
        }
    }

    private void callOnStop() {
        List<SDKLifeMore> sdkLifes = LifeMoreSDKs.get().getAll();
        if (sdkLifes != null && sdkLifes.size() > 0) {
            for (SDKLifeMore life : sdkLifes) {
                life.onStop();
            }
        }
    }

    private void callOnRestart() {
        List<SDKLifeMore> sdkLifes = LifeMoreSDKs.get().getAll();
        if (sdkLifes != null && sdkLifes.size() > 0) {
            for (SDKLifeMore life : sdkLifes) {
                life.onRestart();
            }
        }
    }

    /**
     * Uses the DestroySDKs registry; null entries in the list are skipped, and a null list ends
     * the call.
     */
    private void callOnActivityDestory(Activity activity) {
        List<SDKDestroy> sdkLifes = DestroySDKs.get().getAll();
        if (sdkLifes == null) {
            return;
        }
        for (SDKDestroy life : sdkLifes) {
            if (life != null) {
                life.onActivityDestroy(activity);
            }
        }
    }

    /**
     * Each LifeSDKs integration receives the same ActivityResult object in list order; null
     * entries are skipped.
     */
    private void callOnActivityResult(SDKLife.ActivityResult result) {
        List<SDKLife> sdkLifes = LifeSDKs.get().getAll();
        if (sdkLifes == null) {
            return;
        }
        for (SDKLife life : sdkLifes) {
            if (life != null) {
                life.onActivityResult(result);
            }
        }
    }

    /**
     * Same loop shape as callOnPause: a null list returns early and null entries are skipped.
     */
    private void callOnResume(Activity activity) {
        List<SDKLife> sdkLifes = LifeSDKs.get().getAll();
        if (sdkLifes == null) {
            return;
        }
        for (SDKLife life : sdkLifes) {
            if (life != null) {
                life.onResume(activity);
            }
        }

    }

    private void callOnPause(Activity activity) {
        List<SDKLife> sdkLifes = LifeSDKs.get().getAll();
        if (sdkLifes == null) {
            return;
        }
        for (SDKLife life : sdkLifes) {
            if (life != null) {
                life.onPause(activity);
            }
        }
    }

}
