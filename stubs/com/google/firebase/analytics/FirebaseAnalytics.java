// Stand-in for Firebase Analytics (not served): one instance per app that keeps the user id and each logged event.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private final Context app;
    public volatile String userId;
    public final List<Event> events = new CopyOnWriteArrayList<>();

    public static final class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    private FirebaseAnalytics(Context app) {
        this.app = app;
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.app != app) {
            instance = new FirebaseAnalytics(app);
        }
        return instance;
    }

    public void setUserId(String id) {
        userId = id;
    }

    public void logEvent(String name, Bundle params) {
        // Only keeps a copy in events; Firebase sends logged events to Analytics and exposes no
        // list of them.
        events.add(new Event(name, params == null ? null : new Bundle(params)));
    }
}
