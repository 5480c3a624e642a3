/*
 * Android activity that hosts the Cocos2d-x game and relays its lifecycle, intent, result,
 * configuration, saved-state and permission callbacks to one SDKClass, which fans them out to the
 * SDK helpers. The base class runs first in every callback except the back press, so the engine
 * has done its own step before the SDKs see the event.
 */
package com.test.ludo;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.test.ludo.lib.service.SDKClass;

import org.cocos2dx.lib.Cocos2dxActivity;

/** The launcher activity: forwards its callbacks to the SDKs through SDKClass. */
public class AppActivity extends Cocos2dxActivity {
    /**
     * A field initialiser runs before onCreate, so the instance already exists when the first
     * callback forwards to it.
     */
    private final SDKClass sdk = new SDKClass();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passes this activity itself; SDKClass.init casts it to Cocos2dxActivity, which holds
        // because this class extends it.
        sdk.init(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        sdk.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdk.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdk.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        sdk.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        sdk.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sdk.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sdk.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sdk.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Runs before super, because the base back handling may finish the activity; this way the
        // login SDK hears of the press first.
        sdk.onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        sdk.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        sdk.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        sdk.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // SDKClass acts only on the result of the Agora record-audio request.
        sdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
