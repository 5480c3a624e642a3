// Stand-in for AloneSdk's activity injector (part of the sign-in and billing service stand-in): it publishes the
// activity's lifecycle on the RxBus under the event names SdkInvoker.init subscribes to; onCreate also hands the
// application to the channels (Channels), which keep the device's guest and Facebook identities in its preferences.
package com.alritra.alonesdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alritra.alonesdk.internal.event.RxBus;
import com.alritra.gamecenter.android.thirdSDK.SDKLife;

public class ActInjector {

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        Channels.context = activity.getApplicationContext();
    }

    public void onStart(Activity activity) {
        RxBus.get().publish("ON_ACT_START", activity);
    }

    public void onResume(Activity activity) {
        RxBus.get().publish("ON_ACT_RESUME", activity);
    }

    public void onPause(Activity activity) {
        RxBus.get().publish("ON_ACT_PAUSE", activity);
    }

    public void onRestart(Activity activity) {
        RxBus.get().publish("ON_ACT_RESTART", activity);
    }

    public void onStop(Activity activity) {
        RxBus.get().publish("ON_ACT_STOP", activity);
    }

    public void onDestroy(Activity activity) {
        RxBus.get().publish("ON_ACT_DESTROY", activity);
    }

    public void onResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        RxBus.get().publish("ON_ACT_RESULT", new SDKLife.ActivityResult(requestCode, resultCode, intent));
    }

    public void onNewIntent(Activity activity, Intent intent) {
        RxBus.get().publish("ON_NEW_INTENT", intent);
    }

    public void onBackPressed(Activity activity) {
    }
}
