// Stand-in for the Cocos2d-x script engine's bridge (a host program, not rebuilt here): evalString writes each
// script string it is given to the log under the tag "Cocos2dxJavascriptJavaBridge", in order, where a run reads it.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "Cocos2dxJavascriptJavaBridge";

    /**
     * Only logs the script and returns 0, unlike Cocos2d-x, which runs it in the script engine.
     */
    public static int evalString(String value) {
        Log.i(TAG, value);
        return 0;
    }
}
