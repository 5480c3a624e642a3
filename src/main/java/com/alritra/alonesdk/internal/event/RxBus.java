/*
 * Routes named events between parts of the SDK through one shared map from event key to an Rx
 * Subject. Publishers and subscribers both go through getPublishSubject, so whichever side uses a
 * key first creates its subject, and later calls reuse it. A subject passed as typeHelper is
 * installed only when the key is new; otherwise it is ignored. With the default PublishSubject, a
 * value published before anyone subscribes is not delivered to later subscribers.
 */
package com.alritra.alonesdk.internal.event;

import com.alritra.gamesdk.util.SDKLog;

import java.util.HashMap;

import rx.Subscriber;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

public class RxBus {

    /**
     * Maps each event key to its single subject; every access goes through getPublishSubject,
     * which locks on this map.
     */
    private final HashMap<String, Subject> mMap = new HashMap<>();

    public static RxBus get() {
        return CREATOR.BUS;
    }

    /**
     * publish event, registering the given subject if the event has none yet
     */
    public <T> void publish(String event, T param, Subject<T, T> typeHelper) {
        Subject<T, T> subject = getPublishSubject(event, typeHelper);
        SDKLog.i("publish event " + event);
        subject.onNext(param);
    }

    /**
     * publish event, registering a PublishSubject if the event has none yet
     */
    public <T> void publish(String event, T param) {
        Subject<T, T> subject = getPublishSubject(event, null);
        SDKLog.i("publish event " + event);
        subject.onNext(param);
    }

    /**
     * subscribe event
     */
    public <T> void subscribe(String event, Subscriber<T> subscriber) {
        Subject<T, T> subject = getPublishSubject(event, null);
        subject.subscribe(subscriber);
    }

    /**
     * subscribe unsafe event
     */
    public <T> void subscribe(UnSafeEvent<T> unSafeEvent) {
        Subject<T, T> subject = getPublishSubject(unSafeEvent.getEvent(), null);
        subject.subscribe(unSafeEvent);
    }

    public <T> void subscribe(UnSafeEvent<T> unSafeEvent, Subject<T, T> typeHelper) {
        Subject<T, T> subject = getPublishSubject(unSafeEvent.getEvent(), typeHelper);
        subject.subscribe(unSafeEvent);
    }

    /**
     * Lookup-or-create under the lock, so two threads touching a new key at once still share one
     * subject.
     */
    private <T> Subject<T, T> getPublishSubject(String eventKey, Subject<T, T> typeHelper) {
        Subject<T, T> subject;

        synchronized (mMap) {
            if (mMap.containsKey(eventKey)) {
                subject = mMap.get(eventKey);
            } else {
                subject = typeHelper != null ? typeHelper : PublishSubject.create();
                mMap.put(eventKey, subject);
            }
        }

        return subject;
    }

    /**
     * Holder class: the JVM initializes BUS on the first call to get(), giving lazy, thread-safe
     * creation of the singleton.
     */
    private static final class CREATOR {
        private static final RxBus BUS = new RxBus();
    }
}
