/*
 * Immutable server answer carrying a code, a message and a payload. isOk checks only that the code
 * is zero, so a zero code with null data still counts as ok.
 */
package com.alritra.alonesdk.internal.data.server;

/**
 * A server answer: code 0 is ok.
 */
public class Result<T> {
    private final int code;
    private final String msg;
    private final T data;

    public Result(int code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public boolean isOk() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
