/*
 * Launches AppActivity under Robolectric against a local VendorServer and checks what the launch
 * wires up: the cover view, the screen-on flag, and the activity handed to every helper. It also
 * checks that a guest sign-in survives a configuration change, and that calls from the script
 * reach the clipboard, version query, intents, web view and permission flow. Calls back into
 * JavaScript are seen as ShadowLog entries under Cocos2dxJavascriptJavaBridge.TAG, and events sent
 * to the collector pile up in server.batches. Each test starts the server and sets system
 * properties before building the activity; close tears everything down and restores the
 * properties.
 */
package com.test.ludo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.test.sdk.ABTestHelper;
import com.test.sdk.AIHelpSDKHelper;
import com.test.sdk.AgoraHelper;
import com.test.sdk.GAPushSDKHelper;
import com.test.sdk.GASDKHelper;
import com.test.sdk.GooglePaySDKHelper;
import com.test.sdk.LoginSDKHelper;
import com.test.sdk.StartGameHelper;
import com.test.sdk.WebViewHelper;
import com.test.sdk.mqtt.MqttHelper;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import loopback.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    /**
     * A copy taken before server.setProperties changes the system properties, so close can put the
     * originals back for later tests.
     */
    private final Properties saved = (Properties) System.getProperties().clone();
    private final VendorServer server = new VendorServer();
    private ActivityController<AppActivity> controller;
    private AppActivity activity;

    @Before
    public void launch() throws Exception {
        // The server is started and its properties are set before the activity is built, so
        // whatever the activity reads from them during setup is already in place.
        server.start();
        server.setProperties();
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void close() {
        // Removes the launch cover through the static helper before the activity is destroyed and
        // the server stopped.
        StartGameHelper.deleteCover();
        controller.pause().stop().destroy();
        server.stop();
        System.setProperties(saved);
    }

    /**
     * Idles the main looper and sleeps 20 ms per round, for up to 5 s, then asserts, so a
     * condition never reached fails the test here.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The script must equal a logged message exactly, quotes and trailing semicolon included.
     */
    private static void awaitScript(String script) throws InterruptedException {
        await(() -> ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG).stream().anyMatch(l -> l.msg.equals(script)));
    }

    /**
     * Identifies the cover as the first FrameLayout under the content view that has a foreground
     * drawable; gives null when there is none.
     */
    private View cover() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof FrameLayout && ((FrameLayout) child).getForeground() != null) return child;
        }
        return null;
    }

    /**
     * Renders each recorded event as "name:popup_name", with an empty part when the event has no
     * params, for example "popup_show:popup_faq".
     */
    private String firebaseEvents() {
        return GASDKHelper.getInstance().getFirebaseAnalytics().events.stream()
                .map(e -> e.name + ":" + (e.params == null ? "" : e.params.getString("popup_name")))
                .collect(Collectors.joining(","));
    }

    @Test
    public void launchShowsCoverKeepsScreenOnAndHandsEveryHelperTheActivity() {
        assertNotNull(cover());
        // FLAG_KEEP_SCREEN_ON is a bit in the window flags, so it is tested with a mask rather
        // than equality.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        for (Object a : new Object[]{StartGameHelper.getInstance().getActivity(), LoginSDKHelper.getActivity(),
                ABTestHelper.getInstance().getActivity(), AIHelpSDKHelper.getInstance().getActivity(),
                GAPushSDKHelper.getInstance().getActivity(), GASDKHelper.getInstance().getActivity(),
                GooglePaySDKHelper.getInstance().getActivity(), WebViewHelper.getInstance().getActivity(),
                AgoraHelper.getInstance().getActivity(), MqttHelper.getInstance().getActivity()}) {
            assertSame(activity, a);
        }
        assertNotNull(ABTestHelper.getInstance().getRemoteConfigSDK());
        assertNotNull(AgoraHelper.getInstance().getVoice());
        assertNotNull(GASDKHelper.getInstance().getTrackId());

        StartGameHelper.deleteCover();
        assertNull(cover());
    }

    /** Every event the collector has received so far. */
    private List<JSONObject> collected() throws Exception {
        List<JSONObject> got = new ArrayList<>();
        for (String batch : server.batches) {
            JSONArray a = new JSONArray(batch);
            for (int i = 0; i < a.length(); i++) got.add(a.getJSONObject(i));
        }
        return got;
    }

    @Test
    public void configurationChangeAfterAGuestSignInKeepsTheActivityAndTheUser() throws Exception {
        // Starts a guest sign-in whose script callbacks are named signedIn and failed. Only the
        // start of the success callback is matched because the rest carries login data.
        LoginSDKHelper.login("tyGuest", "signedIn", "failed");
        await(() -> ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG).stream()
                .anyMatch(l -> l.msg.startsWith("window.JSBHelper.callback(signedIn, ")));
        String userId = LoginSDKHelper.getInstance().getUserId();

        // Copies the current configuration and turns it to landscape 800x400 dp. assertSame then
        // shows that the same activity instance handles the change instead of being recreated.
        Configuration turned = new Configuration(activity.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        turned.screenWidthDp = 800;
        turned.screenHeightDp = 400;
        controller.configurationChange(turned);
        assertSame(activity, controller.get());

        GASDKHelper.trackEvent("game", "after_turn", "{}");
        await(() -> server.batches.stream().anyMatch(b -> b.contains("after_turn")));
        List<JSONObject> events = collected();
        // At most one app_open shows that the change did not run the launch path again, and the
        // event after it still carries the signed-in user's id.
        assertTrue(events.stream().filter(e -> "app_open".equals(e.optString("event_name"))).count() <= 1);
        JSONObject afterTurn = events.stream().filter(e -> "after_turn".equals(e.optString("event_name"))).findFirst().get();
        assertEquals(userId, afterTurn.getString("user_id"));
    }

    @Test
    public void scriptCallsReachClipboardVersionIntentsAndFinish() throws Exception {
        // The helper takes Base64 text and puts its decoded form, "Room 8842", on the clipboard.
        // The test waits because the clip may be set through the main looper.
        StartGameHelper.setPrimaryClip(Base64.encodeToString("Room 8842".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        await(() -> cm.hasPrimaryClip());
        assertEquals("Room 8842", cm.getPrimaryClip().getItemAt(0).getText().toString());

        // Asking for debug mode answers through the script with setVersionCode and these exact
        // arguments.
        StartGameHelper.getDebugMode();
        awaitScript("window.JSBHelper.setVersionCode('1.0.0', false, true);");

        ShadowActivity shadow = shadowOf(activity);
        StartGameHelper.sendEmail("mailto:help@example.com");
        Intent mail = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@example.com", mail.getDataString());
        StartGameHelper.launchAppStore();
        Intent store = shadow.getNextStartedActivity();
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("market://details?id=com.ps.ludo.king.star", store.getDataString());

        // killApp finishes the activity; the test checks isFinishing rather than process exit.
        StartGameHelper.killApp();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void webViewShowsFaqAndCloseRemovesItWithPopupEvents() throws Exception {
        String url = server.url() + "/faq";
        WebViewHelper.addWebView("FAQ", url, "faq");
        TextView title = activity.findViewById(R.id.tv_title);
        assertEquals("FAQ", title.getText().toString());
        WebView web = activity.findViewById(R.id.webView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // a certificate that is not trusted: the load is cancelled, with no button to go on anyway
        List<String> answers = new ArrayList<>();
        // Records which answer the web view client gives to the SSL error.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() { answers.add("proceed"); }

            @Override
            public void cancel() { answers.add("cancel"); }
        };
        // An untrusted certificate makes the client show a dialog whose go-on button is hidden.
        // The negative button then cancels the load, so "cancel" is the only answer.
        shadowOf(web).getWebViewClient().onReceivedSslError(web, handler,
                new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("faq.example", "unknown", new Date(), new Date()), url));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the click's posted work so the handler has been called before answers is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("cancel"), answers);

        activity.findViewById(R.id.btn_close).performClick();
        assertNull(activity.findViewById(R.id.tv_title));
        // The message shows the full event list if the check fails. The list must end with the FAQ
        // popup's show followed by its close.
        assertTrue(firebaseEvents(), firebaseEvents().endsWith("popup_show:popup_faq,popup_close:popup_faq"));
    }

    @Test
    public void microphonePermissionResultReachesTheScriptCallback() throws Exception {
        // Asks for the microphone with script callback names cb and onMic. The request carries the
        // helper's own request code.
        AgoraHelper.checkAgoraPermission("cb", "onMic");
        assertEquals(AgoraHelper.PERMISSION_REQ_ID_RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Robolectric does not answer permission requests, so the test grants the permission and
        // then delivers the result to the activity by hand. That result must reach the script as a
        // "granted" JSON payload.
        activity.onRequestPermissionsResult(AgoraHelper.PERMISSION_REQ_ID_RECORD_AUDIO,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        awaitScript("window.JSBHelper.registerCallback(onMic, '{\"result\":\"granted\"}');");
    }
}
