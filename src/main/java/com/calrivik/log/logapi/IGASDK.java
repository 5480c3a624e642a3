/*
 * Tracker contract: track an event by type, name and params, or by name and params alone, and set
 * the user id.
 */
package com.calrivik.log.logapi;

import com.calrivik.log.builder.ParamsBuilder;
import com.calrivik.log.ebarton.EventType;

public interface IGASDK {
    void track(EventType eventType, String eventName, ParamsBuilder params);

    void track(String eventName, ParamsBuilder params);

    void setUserId(String userId);
}
