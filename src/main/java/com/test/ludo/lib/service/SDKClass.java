/*
 * Connects the activity to the SDK helper singletons. init gives each helper the activity, shows
 * the start cover, keeps the screen on, and initialises analytics, push, A/B testing, login, help
 * and voice. The callback methods then pass lifecycle events to the login helper, and some events
 * also to the Agora and push helpers. The class keeps no state of its own; everything lives in the
 * helpers' singletons.
 */
package com.test.ludo.lib.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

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

import org.cocos2dx.lib.Cocos2dxActivity;

/** Hands the activity to every helper, initialises each SDK and forwards the activity's callbacks. */
public class SDKClass implements SDKInterface {

    @Override
    public void init(Context context) {
        // Throws ClassCastException unless the context is a Cocos2dxActivity; AppActivity passes
        // itself.
        Cocos2dxActivity activity = (Cocos2dxActivity) context;
        // Every helper receives the activity before any init call below, so an init that reaches
        // back to its activity finds it already set.
        StartGameHelper.getInstance().setActivity(activity);
        // LoginSDKHelper's activity is set through a static method, while its other calls go
        // through getInstance().
        LoginSDKHelper.setActivity(activity);
        ABTestHelper.getInstance().setActivity(activity);
        AIHelpSDKHelper.getInstance().setActivity(activity);
        GAPushSDKHelper.getInstance().setActivity(activity);
        GASDKHelper.getInstance().setActivity(activity);
        GooglePaySDKHelper.getInstance().setActivity(activity);
        WebViewHelper.getInstance().setActivity(activity);
        AgoraHelper.getInstance().setActivity(activity);
        MqttHelper.getInstance().setActivity(activity);

        StartGameHelper.addCover(activity);
        StartGameHelper.getInstance().keepScreenOn();

        // Push gets the Application first; its per-activity hook onActivityCreate comes only after
        // initGAPush.
        GAPushSDKHelper.getInstance().onApplicationCreate(activity.getApplication());
        // The GA SDK is initialised before the track id is created and the app-open report is
        // sent, and those two follow in that order.
        GASDKHelper.getInstance().initGASDK(activity.getApplicationContext());
        GASDKHelper.getInstance().createTrackId();
        GASDKHelper.getInstance().appOpenReport();
        ABTestHelper.getInstance().initABTest();
        GAPushSDKHelper.getInstance().initGAPush();
        GAPushSDKHelper.getInstance().onActivityCreate(activity);
        LoginSDKHelper.getInstance().initLoginConfig();
        // null stands where a saved-state Bundle would go, as init receives none.
        LoginSDKHelper.getInstance().onCreate(null);
        AIHelpSDKHelper.getInstance().initAIHelp(activity.getApplication());
        AgoraHelper.getInstance().initAgora();
    }

    @Override
    public void onStart() {
        LoginSDKHelper.getInstance().onStart();
    }

    @Override
    public void onResume() {
        LoginSDKHelper.getInstance().onResume();
        AgoraHelper.getInstance().onResume();
    }

    @Override
    public void onPause() {
        LoginSDKHelper.getInstance().onPause();
    }

    @Override
    public void onStop() {
        LoginSDKHelper.getInstance().onStop();
        AgoraHelper.getInstance().onStop();
    }

    @Override
    public void onRestart() {
        LoginSDKHelper.getInstance().onRestart();
    }

    @Override
    public void onDestroy() {
        LoginSDKHelper.getInstance().onDestroy();
        AgoraHelper.getInstance().onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LoginSDKHelper.getInstance().onResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        LoginSDKHelper.getInstance().onNewIntent(intent);
        GAPushSDKHelper.getInstance().onActivityNewIntent(intent);
    }

    @Override
    public void onBackPressed() {
        LoginSDKHelper.getInstance().onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
    }

    @Override
    public void setGLSurfaceView(GLSurfaceView gLSurfaceView) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for any other request code are dropped here.
        if (requestCode == AgoraHelper.PERMISSION_REQ_ID_RECORD_AUDIO) {
            // An empty grantResults, as when the request is cancelled, counts as denied, and only
            // the first result is read. Example: {PERMISSION_GRANTED} gives "granted", and {}
            // gives "denied".
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            AgoraHelper.onCheckAgoraPermissionResult(granted ? "granted" : "denied");
        }
    }
}
