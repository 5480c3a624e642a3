/*
 * A plain mutable holder with a getter and setter for each column of the message table.
 * RtmDatabaseHelper fills it from a row and writes it back field by field. No field is checked or
 * defaulted beyond Java's zero and null.
 */
package com.test.sdk.agora.rtm.data;

/**
 * One stored chat message; the field names are the keys the script reads.
 */
public class RtmMessageBean {
    /**
     * Identifies the message for update and querySpecifyOne, although several messages may share
     * one value.
     */
    private long timestamp;
    /**
     * User ids of sender and receiver; the chat queries match a pair in either direction.
     */
    private int source;
    private int destination;
    private String message;
    /**
     * 1 means unread and 2 means read; an unset bean holds 0.
     */
    private int status;
    private String msg_type;
    private String extra;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getDestination() {
        return destination;
    }

    public void setDestination(int destination) {
        this.destination = destination;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(String msg_type) {
        this.msg_type = msg_type;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public String toString() {
        // Lists every field, printing message and extra as raw text, or null when unset.
        return "RtmMessageBean{timestamp=" + timestamp + ", source=" + source + ", destination=" + destination
                + ", message=" + message + ", status=" + status + ", msg_type=" + msg_type + ", extra=" + extra + "}";
    }
}
