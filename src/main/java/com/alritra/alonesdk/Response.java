/*
 * Plain holder of a call's result code, message and data, which a Callback hands back to the
 * caller.
 */
package com.alritra.alonesdk;

public class Response<T> {
    public int code;
    public String msg;
    public T data;

    public Response(int code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }
}
