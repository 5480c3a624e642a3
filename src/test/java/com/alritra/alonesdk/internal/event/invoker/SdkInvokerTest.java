/*
 * Tests that SdkInvoker hands each call to the SDK registered under the same name in the managers
 * returned by LoginSDKs.get(), PaySDKs.get() and the rest, and that RxBus keeps one subject per
 * event name. Each test registers its doubles under its own name ("itest", "rtest") before calling
 * the invoker. Login answers identities and tokens. Recorder appends to the calls list, so a test
 * can compare the exact order of calls. Results are read through value and error, which wait for
 * one item or capture a failure.
 */
package com.alritra.alonesdk.internal.event.invoker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alritra.alonesdk.Callback;
import com.alritra.alonesdk.Response;
import com.alritra.alonesdk.internal.data.info.OrderInfo;
import com.alritra.alonesdk.internal.data.info.TokenInfo;
import com.alritra.alonesdk.internal.data.server.Result;
import com.alritra.alonesdk.internal.event.RxBus;
import com.alritra.alonesdk.internal.event.UnSafeEvent;
import com.alritra.alonesdk.internal.exception.LoginTypeError;
import com.alritra.alonesdk.internal.exception.PayTypeError;
import com.alritra.alonesdk.internal.pay.PayResult;
import com.alritra.alonesdk.login.IdentityInfo;
import com.alritra.alonesdk.pay.PayReq;
import com.alritra.gamecenter.android.thirdSDK.SDKExit;
import com.alritra.gamecenter.android.thirdSDK.SDKExtend;
import com.alritra.gamecenter.android.thirdSDK.SDKExtendWithCallback;
import com.alritra.gamecenter.android.thirdSDK.SDKPay;
import com.alritra.gamecenter.android.thirdSDK.SDKSwitchAccount;
import com.alritra.gamecenter.android.thirdSDK.SDKUserInfo;
import com.alritra.gamecenter.android.thirdSDK.manager.ExitSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.ExtendSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.ExtendWithCallbackSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.LoginSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.PaySDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.SwitchAccountSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.UserInfoSDKs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

@RunWith(RobolectricTestRunner.class)
public class SdkInvokerTest {
    /**
     * JUnit builds a new instance for every test method, so each test gets its own invoker and an
     * empty calls list; the check that calls is empty for unknown names depends on this.
     */
    private final SdkInvoker invoker = new SdkInvoker();
    private final List<String> calls = new ArrayList<>();

    /**
     * Reads the arguments as key, value pairs, so map("a", "1", "b", "2") gives {a=1, b=2}. A
     * repeated key keeps its last value, and an odd count throws on kv[i + 1].
     */
    private static HashMap<String, String> map(String... kv) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put(kv[i], kv[i + 1]);
        return map;
    }

    /**
     * Blocks until the observable completes. single() throws if there is no item or more than one,
     * and it rethrows an error the observable emits, so a failing call fails the test here.
     */
    private static <T> T value(Observable<T> observable) {
        return observable.toBlocking().single();
    }

    /**
     * Captures only an error emitted before subscribe returns and gives null otherwise. The
     * unknown-name checks therefore expect the invoker to fail at once, not later on another
     * thread.
     */
    private static Throwable error(Observable<?> observable) {
        AtomicReference<Throwable> got = new AtomicReference<>();
        observable.subscribe(x -> { }, got::set);
        return got.get();
    }

    /** A channel: its identity is the type with the given ids and extras auto=true; "refused" gets code 7. */
    private static class Login implements SDKSwitchAccount {
        /**
         * Copied onto every identity this double returns. A test sets it to null to check the
         * defaults used when an identity has no ids.
         */
        HashMap<String, String> ids;

        /**
         * The user comes from params "user", or is "u1" when params is null. The identity's extras
         * always hold auto=true, whatever the params say.
         */
        public Observable<IdentityInfo> getIdentity(String type, HashMap<String, String> params) {
            IdentityInfo info = new IdentityInfo(type, params == null ? "u1" : params.get("user"), map("auto", "true"));
            info.ids = ids;
            return Observable.just(info);
        }

        public Observable<IdentityInfo> switchAccount(String type, HashMap<String, String> params) {
            return getIdentity(type, params);
        }

        /**
         * Builds the token "t-" plus the identity's user. The user "refused" gets a result with
         * code 7 and no data, not an error.
         */
        public Observable<Result<TokenInfo>> getToken(IdentityInfo identity, HashMap<String, String> extra) {
            return Observable.just("refused".equals(identity.indentity) ? new Result<TokenInfo>(7, "refused", null)
                    : new Result<>(0, "ok", new TokenInfo("t-" + identity.indentity, "raw", false)));
        }
    }

    @Test
    public void tokenTakesTheIdentitysTypeTheAutoFlagAndTheIdsOrEmpty() {
        Login login = new Login();
        LoginSDKs.get().register("itest", login);
        SwitchAccountSDKs.get().register("itest", login);
        login.ids = map("sdk_interface_type", "web", "sdk_login_track_id", "");

        // With auto=true in the params, the token takes its type from the identity ("itest"), its
        // auto flag from the params, and its extras from the identity's ids, including an empty
        // track id.
        TokenInfo token = value(invoker.loginByType("itest", map("user", "u2", "auto", "true"))).getData();
        assertEquals("t-u2", token.token);
        assertEquals("itest", token.type);
        assertTrue(token.auto);
        assertEquals(map("sdk_interface_type", "web", "sdk_login_track_id", ""), token.extras);

        // With ids null the extras still carry both keys with empty values. With null params,
        // loginByType reports auto=false even though the identity's extras say true.
        login.ids = null;
        token = value(invoker.loginByType("itest", null)).getData();
        assertFalse(token.auto);
        assertEquals(map("sdk_interface_type", "", "sdk_login_track_id", ""), token.extras);

        // A switch takes the auto flag from the identity's extras, not from the params.
        assertTrue(value(invoker.switchThirdAccount("itest", map("user", "u3", "auto", "false"))).getData().auto);
        // getToken too: the identity's extras decide.
        assertTrue(value(invoker.getToken(value(invoker.getIdentity("itest", map("user", "u4"))))).getData().auto);

        // The refusal passes through as a normal Result: code 7 is kept, data is null, and no
        // error is emitted.
        Result<TokenInfo> refused = value(invoker.loginByType("itest", map("user", "refused")));
        assertEquals(7, refused.getCode());
        assertNull(refused.getData());
    }

    @Test
    public void unknownNamesFailAsErrorsOrAreOnlyLogged() {
        // Names with no registered SDK make the Observable calls fail with LoginTypeError for
        // login and user info, or PayTypeError for pay. The void calls return without reaching any
        // SDK or callback, so calls stays empty.
        assertTrue(error(invoker.getIdentity("none", null)) instanceof LoginTypeError);
        assertTrue(error(invoker.getToken(new IdentityInfo("none", "u", null))) instanceof LoginTypeError);
        assertTrue(error(invoker.loginByType("none", null)) instanceof LoginTypeError);
        assertTrue(error(invoker.switchThirdAccount("none", null)) instanceof LoginTypeError);
        assertTrue(error(invoker.getUserInfo("none")) instanceof LoginTypeError);
        assertTrue(error(invoker.getPayInfo("none")) instanceof PayTypeError);
        assertTrue(error(invoker.payByType("none", new OrderInfo())) instanceof PayTypeError);
        assertTrue(error(invoker.payByTypeNew("none", PayReq.newBuilder().build())) instanceof PayTypeError);
        invoker.exitGame("none");
        invoker.logoutAccount("none");
        invoker.thirdExtend("none", "share");
        invoker.thirdExtendWithCallback("none", "share", (status, response) -> calls.add("callback"));
        assertTrue(calls.isEmpty());
    }

    /** Records each call it gets. */
    private class Recorder implements SDKExit, SDKExtend, SDKExtendWithCallback, SDKUserInfo, SDKPay {
        public void exitGame() { calls.add("exit"); }
        public void logoutAccount() { calls.add("logout"); }
        public void command(String sdk, String action) { calls.add(sdk + " " + action); }
        public void command(String sdk, String action, Callback<String> callback) {
            // Answers synchronously with status 0 and "sdk action" as the data. This is why the
            // callback's entry lands in calls in call order.
            callback.call(0, new Response<>(0, "ok", sdk + " " + action));
        }
        public Observable<HashMap<String, String>> getUserInfo(String type) {
            // fromCallable runs on the subscribing thread and records that thread's name, so the
            // test can see which scheduler the invoker uses for the lookup.
            return Observable.fromCallable(() -> map("thread", Thread.currentThread().getName()));
        }
        public Observable<HashMap<String, String>> getPayInfo(String channel) { return Observable.just(map("channel", channel)); }
        /**
         * The order is paid only for product "gold", and the PayReq overload below only for "gem".
         * A true result therefore shows which overload payByType and payByTypeNew reached.
         */
        public Observable<PayResult> pay(String type, OrderInfo order) { return Observable.just(new PayResult("gold".equals(order.prodId))); }
        public Observable<PayResult> pay(String type, PayReq req) { return Observable.just(new PayResult("gem".equals(req.getProdId()))); }
    }

    @Test
    public void callsReachTheSdkRegisteredUnderTheName() throws Exception {
        Recorder recorder = new Recorder();
        ExitSDKs.get().register("rtest", recorder);
        ExtendSDKs.get().register("rtest", recorder);
        ExtendWithCallbackSDKs.get().register("rtest", recorder);
        UserInfoSDKs.get().register("rtest", recorder);
        PaySDKs.get().register("rtest", recorder);

        invoker.exitGame("rtest");
        invoker.logoutAccount("rtest");
        invoker.thirdExtend("rtest", "share");
        invoker.thirdExtendWithCallback("rtest", "rate", (status, response) -> calls.add(response.data));
        // The list order matches the call order, so all four calls, including the callback, run
        // synchronously on the calling thread.
        assertEquals(List.of("exit", "logout", "rtest share", "rtest rate"), calls);

        assertEquals(map("channel", "rtest"), value(invoker.getPayInfo("rtest")));
        OrderInfo order = new OrderInfo();
        order.prodId = "gold";
        assertTrue(value(invoker.payByType("rtest", order)).paid);
        assertTrue(value(invoker.payByTypeNew("rtest", PayReq.newBuilder().withProdId("gem").build())).paid);

        // User info is looked up off the main thread and answered on it.
        AtomicReference<String> got = new AtomicReference<>();
        // The answer is posted to the main looper, so the loop below idles it every 10 ms for up
        // to 5 s until the subscriber has run.
        invoker.getUserInfo("rtest").subscribe(info -> got.set(info.get("thread") + " > " + Thread.currentThread().getName()));
        long end = System.currentTimeMillis() + 5000;
        while (got.get() == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Expects, for example, "RxComputation-1 > main": the lookup ran on an Rx computation
        // thread, and the answer came on the test thread, which is the main looper's thread. The
        // assertion message shows the string actually received.
        assertTrue(got.get(), got.get().matches("RxComputation.* > " + Thread.currentThread().getName()));
    }

    @Test
    public void busKeepsOneSubjectPerNameMadeByItsFirstUse() {
        List<Object> got = new ArrayList<>();
        // No subject exists for "T_LOST" before this publish, and the subject it creates does not
        // replay, so the later subscriber receives only 2.
        RxBus.get().publish("T_LOST", 1);
        RxBus.get().subscribe(new UnSafeEvent<Integer>("T_LOST") {
            @Override
            public void onNext(Integer value) { got.add(value); }
        });
        RxBus.get().publish("T_LOST", 2);
        assertEquals(List.of(2), got);

        // The first use's BehaviorSubject hands its last event to a late subscriber; a later helper is ignored.
        RxBus.get().publish("T_LAST", "a", BehaviorSubject.<String>create());
        RxBus.get().publish("T_LAST", "b", PublishSubject.<String>create());
        RxBus.get().subscribe(new UnSafeEvent<String>("T_LAST") {
            @Override
            public void onNext(String value) { got.add(value); }
        }, PublishSubject.<String>create());
        assertEquals(List.of(2, "b"), got);
    }
}
