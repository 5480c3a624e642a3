/*
 * Callback interfaces for SDK callers; Fetch adds negative result codes, and FETCH_CODE_NET_FAILED
 * shares -4 with HandleCallback's network failure.
 */
package com.alritra.remoteconfig.net;

public interface SdkCallback {

    interface Base {
        void onComplete(int code, String message);
    }

    interface Fetch extends Base {
        int FETCH_CODE_EXECUTING_FAILED = -2;
        int FETCH_CODE_UNLOGIN_FAILED = -3;
        int FETCH_CODE_NET_FAILED = -4;
        int FETCH_CODE_TIME_LESS_CODE_FAIL = -1;
    }
}
