/*
 * Base for RxJava subscribers tied to one event name. Completion does nothing, and an error is
 * logged through SDKLog together with the event name, so subclasses only need to implement onNext.
 */
package com.alritra.alonesdk.internal.event;

import com.alritra.gamesdk.util.SDKLog;

import rx.Subscriber;

/**
 * A subscriber of one RxBus event name; subclasses handle onNext. Errors are only logged.
 */
public abstract class UnSafeEvent<T> extends Subscriber<T> {
    private final String event;

    public UnSafeEvent(String event) {
        this.event = event;
    }

    public String getEvent() {
        return event;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        SDKLog.e("event " + event + " failed: " + e);
    }
}
