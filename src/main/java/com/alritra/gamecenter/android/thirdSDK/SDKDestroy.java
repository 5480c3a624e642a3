/*
 * Hook through which a third-party SDK learns that an activity is being destroyed.
 */
package com.alritra.gamecenter.android.thirdSDK;

import android.app.Activity;

public interface SDKDestroy {
    void onActivityDestroy(Activity activity);
}
