/*
 * Lists the callbacks an SDK implementation must provide: methods named after Android Activity
 * lifecycle, intent, activity-result, saved-state and back-press events, plus a Context-taking
 * init and a GLSurfaceView setter.
 */
package com.test.ludo.lib.service;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

public interface SDKInterface {

    void onResume();

    void onPause();

    /**
     * configuration change
     */
    void onConfigurationChanged(Configuration configuration);

    void onStart();


    void onDestroy();


    void onRestart();

    /**
     * The arguments match Activity.onActivityResult, so an implementation can receive them
     * unchanged.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    void setGLSurfaceView(GLSurfaceView gLSurfaceView);
    /**
     * on back pressed method
     */
    void onBackPressed();
    /**
     * sdk init
     */
    void init(Context context);

    void onStop();

    void onSaveInstanceState(Bundle outState);

    void onRestoreInstanceState(Bundle savedInstanceState);
}
