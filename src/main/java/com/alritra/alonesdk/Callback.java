/*
 * Interface through which AloneSdk calls deliver a status together with a Response.
 */
package com.alritra.alonesdk;

/**
 * Answer of an AloneSdk call: status 0 when the request went through, response.code tells the result.
 */
public interface Callback<T> {
    void call(int status, Response<T> response);
}
