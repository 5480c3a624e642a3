/*
 * Activity lifecycle hooks a third-party SDK implements: resume, pause, and activity results, the
 * last wrapped in one immutable ActivityResult.
 */
package com.alritra.gamecenter.android.thirdSDK;

import android.app.Activity;
import android.content.Intent;

public interface SDKLife {
    void onResume(Activity activity);

    void onPause(Activity activity);

    void onActivityResult(ActivityResult result);

    /**
     * An activity result as onActivityResult got it.
     */
    class ActivityResult {
        /**
         * Request code, result code and intent are kept exactly as passed to the constructor;
         * Android may pass a null intent as data.
         */
        public final int requestCode;
        public final int resultCode;
        public final Intent data;

        public ActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }
}
