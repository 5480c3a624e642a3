package com.test.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alritra.alonesdk.Channels;
import com.alritra.gamecenter.android.thirdSDK.SDKDestroy;
import com.alritra.gamecenter.android.thirdSDK.SDKLife;
import com.alritra.gamecenter.android.thirdSDK.SDKLifeMore;
import com.alritra.gamecenter.android.thirdSDK.manager.DestroySDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.LifeMoreSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.LifeSDKs;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class LoginSDKHelperTest {
    private final Properties saved = (Properties) System.getProperties().clone();
    private Cocos2dxActivity activity;
    private int answers;

    @Before
    public void setUp() throws Exception {
        // A login reports to remote config and push, which an earlier test may have set up: nothing listens here.
        System.setProperty("ludo.url.remoteconfig", "http://127.0.0.1:9/");
        System.setProperty("ludo.url.push", "http://127.0.0.1:9/");
        activity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
        LoginSDKHelper.setActivity(activity);
        GooglePaySDKHelper.getInstance().setActivity(activity);
        GASDKHelper.getInstance().setActivity(activity);
        LoginSDKHelper.getInstance().initLoginConfig();
        LoginSDKHelper.getInstance().onCreate(null);
        // The helper is a process singleton: forget the user an earlier test logged in.
        Field userId = LoginSDKHelper.class.getDeclaredField("userId");
        userId.setAccessible(true);
        userId.set(LoginSDKHelper.getInstance(), null);
    }

    @After
    public void tearDown() {
        System.setProperties(saved);
    }

    /** The next script answer, which must go to callback cb (the service answers on the main thread). */
    private JSONObject answer(String cb) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        String got = UtilsTest.scripts(++answers).get(answers - 1);
        String head = "window.JSBHelper.callback(" + cb + ", '";
        assertTrue(got, got.startsWith(head) && got.endsWith("');"));
        return new JSONObject(got.substring(head.length(), got.length() - 3).replace("\\'", "'").replace("\\\\", "\\"));
    }

    @Test
    public void guestLoginAnswersTheUserAndTheNextLoginGoesByItsToken() throws Exception {
        LoginSDKHelper.login("tyGuest", "1", "2");
        JSONObject ok = answer("1");
        assertTrue(ok.getString("userId").matches("\\d+"));
        assertEquals("tyGuest", ok.getString("loginType"));
        assertEquals("login-server.example", ok.getString("ip"));
        assertEquals("443", ok.getString("port"));
        assertEquals("443", ok.getString("wsport"));
        assertEquals(3, ok.getString("jwtToken").split("\\.", -1).length);
        assertEquals("tyGuest", LoginSDKHelper.isHaveLoginToken());

        LoginSDKHelper.login("tyGuest", "3", "4");
        JSONObject again = answer("3");
        assertEquals(ok.getString("userId"), again.getString("userId"));
        assertEquals(ok.getString("token"), again.getString("token"));
        assertEquals(ok.getString("userId"), LoginSDKHelper.getInstance().getUserId());
    }

    @Test
    public void refusedTokenFailsAndIsClearedAndLogoutClearsTheToken() throws Exception {
        activity.getSharedPreferences("login_identity", Context.MODE_PRIVATE).edit()
                .putString("tyGuest_token", "not-issued").commit();
        LoginSDKHelper.login("tyGuest", "1", "2");
        JSONObject fail = answer("2");
        assertEquals("Login failed", fail.getString("errMsg"));
        assertEquals("101", fail.getString("errCode"));
        assertEquals("none", LoginSDKHelper.isHaveLoginToken());

        LoginSDKHelper.login("tyGuest", "1", "2");
        answer("1");
        LoginSDKHelper.logout();
        assertEquals("none", LoginSDKHelper.isHaveLoginToken());
    }

    @Test
    public void bindFacebookToTheGuestOnceThenFacebookLogsInToTheSameUser() throws Exception {
        LoginSDKHelper.bindFB("5", "6");
        JSONObject noUser = answer("6");
        assertEquals("-1", noUser.getString("errCode"));
        assertEquals("already bind", noUser.getString("errMsg"));

        LoginSDKHelper.login("tyGuest", "1", "2");
        String userId = answer("1").getString("userId");
        LoginSDKHelper.bindFB("5", "6");
        JSONObject bound = answer("5");
        assertEquals(userId, bound.getString("userId"));
        assertEquals("facebook", bound.getString("loginType"));
        assertNotEquals("", bound.getString("token"));
        LoginSDKHelper.bindFB("5", "6");
        assertEquals("already bind", answer("6").getString("errMsg"));

        // The guest's next login says facebook; a facebook login reaches the same user, and its token wins.
        LoginSDKHelper.login("tyGuest", "1", "2");
        assertEquals("facebook", answer("1").getString("loginType"));
        assertEquals("tyGuest", LoginSDKHelper.isHaveLoginToken());
        LoginSDKHelper.login("facebook", "1", "2");
        JSONObject facebook = answer("1");
        assertEquals(userId, facebook.getString("userId"));
        assertEquals("facebook", facebook.getString("loginType"));
        assertEquals("facebook", LoginSDKHelper.isHaveLoginToken());
    }

    @Test
    public void googlePayFailsUnpaidAndAnswersTheOrderOncePaid() throws Exception {
        LoginSDKHelper.login("tyGuest", "1", "2");
        String userId = answer("1").getString("userId");
        String bean = "{\"cpOrderId\":\"cp-7\",\"price\":\"0.99\",\"prodCount\":\"1\",\"prodId\":\"coins_100\",\"productName\":\"100 coins\"}";
        GooglePaySDKHelper.googlePay(bean, "7", "8");
        JSONObject unpaid = answer("8");
        assertEquals("24", unpaid.getString("errCode"));

        Channels.GoogleIab.setPaid("coins_100");
        GooglePaySDKHelper.googlePay(bean, "7", "8");
        JSONObject order = answer("7");
        assertEquals("cp-7", order.getString("cpOrderId"));
        assertEquals("coins_100", order.getString("prodId"));
        assertEquals(userId, order.getString("userId"));
        assertEquals("googleiab", order.getString("payType"));
        assertEquals("paid", order.getString("status"));
    }

    @Test
    public void activityLifecycleReachesTheRegisteredSdks() {
        List<String> calls = new ArrayList<>();
        Intent intent = new Intent("push");
        class Recorder implements SDKLife, SDKLifeMore, SDKDestroy {
            public void onResume(Activity a) { calls.add("resume " + (a == activity)); }
            public void onPause(Activity a) { calls.add("pause " + (a == activity)); }
            public void onActivityResult(ActivityResult r) {
                calls.add("result " + r.requestCode + " " + r.resultCode + " " + (r.data == intent));
            }
            public void onNewIntent(Intent i) { calls.add("intent " + (i == intent)); }
            public void onStart() { calls.add("start"); }
            public void onStop() { calls.add("stop"); }
            public void onRestart() { calls.add("restart"); }
            public void onActivityDestroy(Activity a) { calls.add("destroy " + (a == activity)); }
        }
        Recorder recorder = new Recorder();
        LifeSDKs.get().register("ltest", recorder);
        LifeMoreSDKs.get().register("ltest", recorder);
        DestroySDKs.get().register("ltest", recorder);
        LoginSDKHelper helper = LoginSDKHelper.getInstance();
        helper.onStart();
        helper.onResume();
        helper.onResult(9, Activity.RESULT_OK, intent);
        helper.onNewIntent(intent);
        helper.onPause();
        helper.onStop();
        helper.onRestart();
        helper.onDestroy();
        assertEquals(List.of("start", "resume true", "result 9 -1 true", "intent true", "pause true", "stop",
                "restart", "destroy true"), calls);
    }
}
