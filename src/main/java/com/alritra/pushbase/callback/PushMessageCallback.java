/*
 * Adapter base whose onMessageComplete does nothing, so subclasses only override receive and
 * click.
 */
package com.alritra.pushbase.callback;

import com.alritra.pushbase.params.PushEnum;

/**
 * The callback apps subclass: only received and clicked messages need a body.
 */
public abstract class PushMessageCallback implements IPushMessageCallback {

    @Override
    public void onMessageComplete(PushEnum pushEnum) {
    }
}
