/*
 * Keeps a singleton that sets up a push SDK backed by Firebase and forwards app and activity
 * events to it. initGAPush passes the stored activity to SDKManager.init, so setActivity must run
 * first. The registered handler only logs received and clicked messages. onActivityCreate and
 * onActivityNewIntent go to FirebasePush, while onApplicationCreate and setUserId go to
 * SDKManager.
 */
package com.test.sdk;

import android.app.Application;
import android.content.Intent;

import com.alritra.growsdk.third.FirebasePush;
import com.alritra.pushbase.manager.SDKManager;
import com.alritra.pushbase.callback.PushMessageCallback;
import com.alritra.pushbase.params.PushEnum;
import com.alritra.pushbase.params.PushParams;

import org.cocos2dx.lib.Cocos2dxActivity;

public class GAPushSDKHelper {

    private static final String LOG_TAG = GAPushSDKHelper.class.getSimpleName();

    private GAPushSDKHelper() {

    }

    private static class Holder {
        private static final GAPushSDKHelper INSTANCE = new GAPushSDKHelper();
    }

    public static GAPushSDKHelper getInstance() {
        return GAPushSDKHelper.Holder.INSTANCE;
    }

    private Cocos2dxActivity activity;

    public Cocos2dxActivity getActivity() {
        return activity;
    }

    public void setActivity(Cocos2dxActivity activity) {
        this.activity = activity;
    }

    public void initGAPush() {
        LogUtils.e(LOG_TAG + " initGAPush");
        // Logging is off, and PushEnum.FIREBASE selects Firebase as the push channel.
        PushParams pushParams = new PushParams.builder()
                .withLogEnable(false)
                .withClientId("YOUR_CLIENT_ID")
                .withGameId("YOUR_GAME_ID")
                .withProject("YOUR_PROJECT_ID")
                .withFirebaseProjectId("YOUR_FIREBASE_PROJECT_ID")
                .withPush(PushEnum.FIREBASE)
                .build();

        SDKManager.getInstance().init(activity, pushParams);

        // A single handler object gets both callbacks, and neither does anything with the message
        // beyond logging it.
        SDKManager.getInstance().setMessageHanlder(new PushMessageCallback() {
            @Override
            public void onMessageReceive(PushEnum pushEnum, String message) {
                LogUtils.e(LOG_TAG + " onMessageReceive: pushEnum: " + pushEnum + ", message: " + message);
            }

            @Override
            public void onMessageClick(PushEnum pushEnum, String message) {
                LogUtils.e(LOG_TAG + " onMessageClick: pushEnum: " + pushEnum + ", message: " + message);
            }
        });
    }

    public void setUserId(String userId) {
        LogUtils.e(LOG_TAG + " setUserId: " + userId);
        SDKManager.getInstance().setUserId(userId);
    }

    public void onActivityCreate(Cocos2dxActivity activity) {
        LogUtils.e(LOG_TAG + " onActivityCreate");
        // Uses the activity passed in rather than the stored field, so it does not depend on
        // setActivity.
        FirebasePush.getIns().onCreate(activity);

    }

    public void onActivityNewIntent(Intent intent) {
        LogUtils.e(LOG_TAG + " onActivityNewIntent: " + intent);
        // The intent is passed on as received, with no filtering here.
        FirebasePush.getIns().onNewIntent(intent);
    }

    public void onApplicationCreate(Application application) {
        LogUtils.e(LOG_TAG + " onApplicationCreate");
        // Takes the Application rather than an activity, so it can be called before any activity
        // exists.
        SDKManager.getInstance().onApplicationCreate(application);
    }


}
