/*
 * Tracker that turns each track call into one JSON event and hands it to AnalyticsMessages for
 * queuing. The constructor keeps the configuration and the application context, and binds
 * DbAdapter to that context before any event is tracked. The two-argument track uses the TRACK
 * type, and setUserId changes the user_id only of events tracked afterwards.
 */
package com.calrivik.log;

import android.content.Context;

import com.calrivik.log.adapter.DbAdapter;
import com.calrivik.log.builder.GAConfiguration;
import com.calrivik.log.builder.ParamsBuilder;
import com.calrivik.log.ebarton.EventType;
import com.calrivik.log.logapi.IGASDK;
import com.calrivik.log.message.AnalyticsMessages;

import org.json.JSONObject;

import java.util.Map;

public class GASDKAPI implements IGASDK {
    public final GAConfiguration bartonInitConfig;
    private final Context context;
    /**
     * Declared volatile so that a user id set on one thread is seen by track running on another.
     */
    private volatile String userId;

    GASDKAPI(GAConfiguration config) {
        bartonInitConfig = config;
        context = config.getContext().getApplicationContext();
        // Called for its side effect of building or rebinding the shared adapter on this context;
        // the result is not kept.
        DbAdapter.getInstance(context);
    }

    @Override
    public void track(EventType eventType, String eventName, ParamsBuilder params) {
        try {
            JSONObject p = new JSONObject();
            // Common params go in first and call params after, so a call param with the same key
            // wins; for example, common channel=a and call channel=b give channel=b.
            for (Map.Entry<String, String> e : bartonInitConfig.getCommonParams().entrySet()) {
                p.put(e.getKey(), e.getValue());
            }
            if (params != null) {
                for (Map.Entry<String, String> e : params.getParams().entrySet()) {
                    p.put(e.getKey(), e.getValue());
                }
            }
            JSONObject event = new JSONObject()
                    .put("project_id", bartonInitConfig.getProjectId())
                    .put("client_id", bartonInitConfig.getClientId())
                    .put("game_id", bartonInitConfig.getGameId())
                    .put("user_id", userId)
                    .put("event_type", eventType.getEventType())
                    .put("event_name", eventName)
                    .put("time", System.currentTimeMillis())
                    .put("params", p);
            AnalyticsMessages.getInstance(context).enqueueEventMessage(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void track(String eventName, ParamsBuilder params) {
        track(EventType.TRACK, eventName, params);
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }
}
