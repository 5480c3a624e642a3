// Stand-in for the sign-in and billing channels behind AloneSdk (guest login, Facebook login, Google Play billing;
// not served), registered under tyGuest, facebook and googleiab where SdkInvoker looks them up. The device's guest
// and Facebook user ids are kept in the app's preferences; billing answers unpaid unless a test's own call to
// GoogleIab.setPaid paid for the product, and each payment is used by one pay.
package com.alritra.alonesdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.alritra.alonesdk.internal.data.info.OrderInfo;
import com.alritra.alonesdk.internal.data.info.TokenInfo;
import com.alritra.alonesdk.internal.data.server.Result;
import com.alritra.alonesdk.internal.pay.PayResult;
import com.alritra.alonesdk.login.IdentityInfo;
import com.alritra.alonesdk.pay.PayReq;
import com.alritra.gamecenter.android.thirdSDK.SDKExit;
import com.alritra.gamecenter.android.thirdSDK.SDKLogin;
import com.alritra.gamecenter.android.thirdSDK.SDKPay;
import com.alritra.gamecenter.android.thirdSDK.manager.ExitSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.LoginSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.PaySDKs;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import rx.Observable;

public class Channels {
    static Context context;

    static void register(AloneApi api) {
        LoginSDKs.get().register("tyGuest", new Login(api, "guest_id"));
        Facebook facebook = new Facebook(api);
        LoginSDKs.get().register("facebook", facebook);
        ExitSDKs.get().register("facebook", facebook);
        PaySDKs.get().register("googleiab", new GoogleIab());
    }

    /** A channel whose user is the device's own, kept under idKey; the account server trades it for a token. */
    static class Login implements SDKLogin {
        private final AloneApi api;
        private final String idKey;

        Login(AloneApi api, String idKey) {
            this.api = api;
            this.idKey = idKey;
        }

        @Override
        public Observable<IdentityInfo> getIdentity(String loginType, HashMap<String, String> loginParams) {
            return Observable.fromCallable(() -> {
                SharedPreferences prefs = context.getSharedPreferences("alone_channels", Context.MODE_PRIVATE);
                if (!prefs.contains(idKey)) prefs.edit().putString(idKey, UUID.randomUUID().toString()).apply();
                return new IdentityInfo(loginType, prefs.getString(idKey, null), loginParams);
            });
        }

        @Override
        public Observable<Result<TokenInfo>> getToken(IdentityInfo identityInfo, HashMap<String, String> loginExtra) {
            return Observable.fromCallable(() -> api.issueToken(identityInfo));
        }
    }

    /** Facebook: its session lives only within a sign-in here, so exit and logout have nothing to end. */
    static class Facebook extends Login implements SDKExit {
        Facebook(AloneApi api) {
            super(api, "facebook_id");
        }

        @Override
        public void exitGame() {
        }

        @Override
        public void logoutAccount() {
        }
    }

    public static class GoogleIab implements SDKPay {
        private static final Map<String, Integer> PAID = new HashMap<>();

        /** The user pays for one of the product in the store: only a test calls this. */
        public static synchronized void setPaid(String prodId) {
            PAID.merge(prodId, 1, Integer::sum);
        }

        private static synchronized PayResult take(String prodId) {
            Integer paid = PAID.get(prodId);
            if (paid == null) return new PayResult(false);
            if (paid == 1) PAID.remove(prodId);
            else PAID.put(prodId, paid - 1);
            return new PayResult(true);
        }

        @Override
        public Observable<HashMap<String, String>> getPayInfo(String channel) {
            return Observable.just(new HashMap<>());
        }

        @Override
        public Observable<PayResult> pay(String payType, OrderInfo orderInfo) {
            return Observable.fromCallable(() -> take(orderInfo.prodId));
        }

        @Override
        public Observable<PayResult> pay(String payType, PayReq payReq) {
            return Observable.fromCallable(() -> take(payReq.getProdId()));
        }
    }
}
