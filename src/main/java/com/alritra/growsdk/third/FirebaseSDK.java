/*
 * Push plug-in whose application-start hook adds the instance returned by FirebasePush.getIns() to
 * the shared PushSDKRegister. Registering the same instance again is ignored there.
 */
package com.alritra.growsdk.third;

import android.app.Application;

import com.alritra.pushbase.third.SDK;
import com.alritra.pushbase.third.manager.PushSDKRegister;

/**
 * The Firebase push plug-in the manifest names: registers FirebasePush with the push SDKs.
 */
public class FirebaseSDK implements SDK {

    @Override
    public void onApplicationCreate(Application application) {
        PushSDKRegister.getInstance().register(FirebasePush.getIns());
    }
}
