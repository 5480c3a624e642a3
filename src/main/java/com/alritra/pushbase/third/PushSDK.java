/*
 * Push channel contract: regist with a context and PushParams, bind a user id, and deliver
 * messages to an IPushMessageCallback.
 */
package com.alritra.pushbase.third;

import android.content.Context;

import com.alritra.pushbase.callback.IPushMessageCallback;
import com.alritra.pushbase.params.PushParams;

/**
 * One push channel, as SDKManager drives it.
 */
public interface PushSDK {

    void regist(Context context, PushParams pushParams);

    void setUserId(String userId);

    void setMessageHandler(IPushMessageCallback callback);
}
