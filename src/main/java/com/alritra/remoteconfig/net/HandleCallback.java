/*
 * Result codes and the single-method callback ConfigFetchHttpClient uses to report each request's
 * outcome.
 */
package com.alritra.remoteconfig.net;

public interface HandleCallback {

    int HANDLE_CODE_NET_FAILED = -4;
    int HANDLE_CODE_OTHER_FAILED = -5;
    int HANDLE_CODE_NET_SUCCESS = -101;

    interface  Base {
        void onComplete(int code, String message);
    }

}
