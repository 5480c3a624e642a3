/*
 * Tests GAPushSDKHelper against a VendorServer running in the test. setUp starts the server, calls
 * setProperties, and runs the helper's lifecycle calls. Token reports arrive as forms in
 * server.pushForms and click events as JSON batches in server.batches, and both fill up
 * asynchronously, so forms and clicks poll them for up to 5 s. messages reads the helper's
 * onMessageReceive lines from the captured log.
 */
package com.test.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.alritra.pushbase.network.GWHttp;
import com.alritra.pushbase.network.ReportPushToken;
import com.alritra.pushbase.params.PushEnum;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import loopback.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class GAPushSDKHelperTest {
    /**
     * A new server for each test instance, stopped in tearDown, so the counts of forms and batches
     * start from zero.
     */
    private final VendorServer server = new VendorServer();
    private final GAPushSDKHelper helper = GAPushSDKHelper.getInstance();
    private Application app;

    /** As the start calls it: the application's plug-ins, then the activity and the push SDK. */
    @Before
    public void setUp() throws Exception {
        server.start();
        server.setProperties();
        // Makes the helper's own tag loggable at every level so its messages reach ShadowLog.
        ShadowLog.setLoggable(LogUtils.TAG, Log.VERBOSE);
        app = RuntimeEnvironment.getApplication();
        helper.onApplicationCreate(app);
        helper.setActivity(Robolectric.buildActivity(Cocos2dxActivity.class).setup().get());
        helper.initGAPush();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The token forms the server got, waiting up to 5 s for {@code count} (the token listener runs on the main thread). */
    private List<Map<String, String>> forms(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (server.pushForms.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return server.pushForms;
    }

    /** The push_click events the collector got, waiting up to 5 s for {@code count}. */
    private List<JSONObject> clicks(int count) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        List<JSONObject> got;
        do {
            got = new ArrayList<>();
            // Re-reads every batch on each pass and keeps only push_click events, so the list is
            // rebuilt rather than appended to.
            for (String batch : server.batches) {
                JSONArray events = new JSONArray(batch);
                for (int i = 0; i < events.length(); i++) {
                    if ("push_click".equals(events.getJSONObject(i).getString("event_name"))) got.add(events.getJSONObject(i));
                }
            }
            if (got.size() >= count) break;
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return got;
    }

    /**
     * Log lines that mention onMessageReceive, one for each message the helper received.
     */
    private List<String> messages() {
        return ShadowLog.getLogsForTag("[LUDO_LOG]: ").stream().map(l -> l.msg)
                .filter(m -> m.contains("onMessageReceive")).collect(Collectors.toList());
    }

    @Test
    public void setUserIdReportsThisInstallsTokenOnce() throws Exception {
        // initGAPush has already created the notification channel with this id.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("growsdk-android-pushsdk-id"));
        helper.setUserId("1001");
        // setUserId leads to one report. Its form has the fixed project fields, the user id, this
        // package and a non-empty install token.
        Map<String, String> form = forms(1).get(0);
        String[][] expected = {{"type", "firebasepush"}, {"userId", "1001"}, {"projectId", "YOUR_PROJECT_ID"},
                {"clientId", "YOUR_CLIENT_ID"}, {"productId", "YOUR_GAME_ID"}, {"firebaseProjectId", "YOUR_FIREBASE_PROJECT_ID"},
                {"appId", "GROWSDK-PUSHSDK-DEFAULT-APPID"}, {"cloudId", "GROWSDK-PUSHSDK-DEFAULT-CLOUDID"},
                {"osName", "Android"}, {"package", "com.test.ludo"}};
        for (String[] kv : expected) assertEquals(kv[0], kv[1], form.get(kv[0]));
        assertTrue(form.get("token").length() > 0);
        // Still finding a single form after 300 ms more shows the token was reported once.
        Thread.sleep(300);
        assertEquals(1, server.pushForms.size());
    }

    @Test
    public void tappedPushGivesClickEventAndMessageCallback() throws Exception {
        // The tap intent has string extras extra and title and an int extra count; only the first
        // two are expected in the click event and in the message.
        Intent tap = new Intent().putExtra("extra", "{\"room\":7}").putExtra("title", "Play").putExtra("count", 3);
        helper.onActivityCreate(Robolectric.buildActivity(Cocos2dxActivity.class, tap).setup().get());
        // neither an intent without "extra" nor an activity without extras is a tapped push
        helper.onActivityNewIntent(new Intent().putExtra("title", "none"));
        helper.onActivityCreate(Robolectric.buildActivity(Cocos2dxActivity.class).setup().get());
        helper.onActivityNewIntent(new Intent().putExtra("extra", "second"));

        // Waits for two clicks, then checks again after 200 ms that no third one arrived.
        List<JSONObject> clicks = clicks(2);
        Thread.sleep(200);
        assertEquals(2, clicks(2).size());
        JSONObject first = clicks.get(0).getJSONObject("params");
        assertEquals("{\"room\":7}", first.getString("extra"));
        assertEquals("Play", first.getString("title"));
        // The int extra count is not copied into the click params.
        assertFalse(first.has("count"));
        assertEquals("second", clicks.get(1).getJSONObject("params").getString("extra"));

        List<String> messages = messages();
        assertEquals(2, messages.size());
        String prefix = "onMessageReceive: pushEnum: FIREBASE, message: ";
        // The logged message is the JSON after the prefix; exactly two keys shows count was left
        // out here too.
        JSONObject json = new JSONObject(messages.get(0).substring(messages.get(0).indexOf(prefix) + prefix.length()));
        assertEquals(2, json.length());
        assertEquals("{\"room\":7}", json.getString("extra"));
        assertEquals("Play", json.getString("title"));
        // An intent with only extra gives a message with that one field.
        assertTrue(messages.get(1).endsWith(prefix + "{\"extra\":\"second\"}"));
    }

    @Test
    public void reportRulesAndHttpErrors() throws Exception {
        // an empty user id is reported as the default one, with the same install token
        helper.setUserId("1001");
        // Waits for the first report, so the two forms are compared in the order they were sent.
        forms(1);
        helper.setUserId("");
        List<Map<String, String>> forms = forms(2);
        assertEquals("GROWSDK-PUSHSDK-DEFAULT-USERID", forms.get(1).get("userId"));
        assertEquals(forms.get(0).get("token"), forms.get(1).get("token"));

        // the push channel's own arguments come last and win; DEFAULT has no server and sends nothing
        HashMap<String, String> args = new HashMap<>();
        args.put("userId", "2002");
        args.put("pushPermission", "1");
        // t3 goes out as the third form, with the args' userId 2002 and pushPermission 1. t4 on
        // DEFAULT adds no form, which the size of 3 confirms.
        ReportPushToken.getIns().reportToken("t3", PushEnum.FIREBASE, args);
        ReportPushToken.getIns().reportToken("t4", PushEnum.DEFAULT, new HashMap<>());
        assertEquals(3, server.pushForms.size());
        Map<String, String> third = server.pushForms.get(2);
        assertEquals("t3", third.get("token"));
        assertEquals("2002", third.get("userId"));
        assertEquals("1", third.get("pushPermission"));

        // an error status gives no body; a String body is sent as it is
        assertNull(GWHttp.connect(server.url() + "/api/push/none").setMethod("post").setData("a=1").execute().getBody());
        assertNotNull(GWHttp.connect(server.url() + "/api/push/ga/report_data.json").setMethod("post").setData("a=1&b=2").execute().getBody());
        // The fourth form is this direct post to the report path, parsed into a=1 and b=2.
        assertEquals("2", server.pushForms.get(3).get("b"));
    }
}
