/*
 * Further lifecycle hooks for new intent, start, stop and restart; none of them receives an
 * activity.
 */
package com.alritra.gamecenter.android.thirdSDK;

import android.content.Intent;

public interface SDKLifeMore {
    void onNewIntent(Intent intent);

    void onStart();

    void onStop();

    void onRestart();
}
