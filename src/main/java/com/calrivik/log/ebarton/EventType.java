/*
 * Event categories; each constant carries the lowercase string written into an event's event_type
 * field.
 */
package com.calrivik.log.ebarton;

public enum EventType {
    ABTEST("abtest"), GAME("game"), COIN("coin"), LOGIN("login"), PAY("pay"), PUSH("push"),
    PREFORMANCE("preformance"), TRACK("track");

    private final String eventType;

    EventType(String eventType) {
        this.eventType = eventType;
    }

    public String getEventType() {
        return eventType;
    }
}
