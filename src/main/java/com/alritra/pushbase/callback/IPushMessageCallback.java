/*
 * Listener that a PushSDK receives through setMessageHandler. Every call names the PushEnum
 * channel, and the message calls also pass the intent as a string.
 */
package com.alritra.pushbase.callback;

import com.alritra.pushbase.params.PushEnum;

/**
 * What a push SDK hands on: a received message, a clicked one, and the end of a push channel's work.
 */
public interface IPushMessageCallback {

    void onMessageReceive(PushEnum pushEnum, String intent);

    void onMessageClick(PushEnum pushEnum, String intent);

    void onMessageComplete(PushEnum pushEnum);
}
