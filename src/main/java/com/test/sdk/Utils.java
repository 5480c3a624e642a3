/*
 * Sends calls from Java into the Cocos2d-x script engine by building one line of script text and
 * running it with Cocos2dxJavascriptJavaBridge.evalString. Every helper posts its work to the
 * activity's GL thread with runOnGLThread, and a null activity turns the call into a silent no-op.
 * String arguments placed inside single-quoted literals go through escapeJsString. Callback values
 * are spliced in unquoted, so they must already be valid script expressions. One group of helpers
 * targets window.JSBHelper for callbacks and versioning; the other targets window.MqttHelper for
 * messages and connection state.
 */
package com.test.sdk;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class Utils{

    /**
     * Backslashes are doubled first; doing that after the quote step would double the backslash
     * added before each quote, and the quote would then end the literal. Example: a'b followed by
     * a line break becomes a\'b\n, with a literal backslash-n that stays inside the quotes. null
     * comes back as null, which String.format then writes as the text null between the quotes.
     */
    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    /**
     * callback is inserted as raw script. With callback 7 and jsonParams {"a":1}, the evaluated
     * text is window.JSBHelper.callback(7, '{"a":1}'); double quotes need no escaping inside the
     * single-quoted literal.
     */
    public static void callJSMethod(final Cocos2dxActivity activity, final String callback, final String jsonParams) {
        if(activity!= null) {
            activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    String jsCallStr = String.format("window.JSBHelper.callback(%s, '%s');", callback, escapeJsString(jsonParams));
                    LogUtils.v("[CallJSMethod] " + jsCallStr);
                    Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
                }
            });
        }
    }

    /**
     * Built the same way as callJSMethod, but calls registerCallback, so the same callback
     * expression and escaped JSON become the registration arguments.
     */
    public static void callJSRegisterMethod(final Cocos2dxActivity activity, final String callback, final String jsonParams) {
        if (activity!= null) {
            activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    String jsCallStr = String.format("window.JSBHelper.registerCallback(%s, '%s');", callback, escapeJsString(jsonParams));
                    LogUtils.v("[callRegisterMethod] " + jsCallStr);
                    Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
                }
            });
        }
    }

    /**
     * Only the callback expression is passed, unquoted and without escaping.
     */
    public static void callJSUnregisterMethod(final Cocos2dxActivity activity, final String callback) {
        if (activity!= null) {
            activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    String jsCallStr = String.format("window.JSBHelper.unregisterCallback(%s);", callback);
                    LogUtils.v("[callUnregisterMethod] " + jsCallStr);
                    Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
                }
            });
        }
    }

    /**
     * Reads the installed versionName and hands it to window.JSBHelper.setVersionCode together
     * with two fixed flags.
     */
    public static void callJSSetDebugModeMethod(final Cocos2dxActivity activity) {
        if(activity!= null) {
            LogUtils.v("[JSSetDebugMode] call callJSSetDebugModeMethod");
            activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // The package lookup runs on the GL thread together with the script call, not
                    // on the caller's thread.
                    PackageManager manager = activity.getPackageManager();
                    try {
                        PackageInfo info = manager.getPackageInfo(activity.getPackageName(), 0);
                        String version = info.versionName;
                        // %b prints the fixed flags as false and true. With versionName 1.2.0, the
                        // evaluated text is window.JSBHelper.setVersionCode('1.2.0', false,
                        // true);.
                        String jsCallStr = String.format("window.JSBHelper.setVersionCode('%s', %b, %b);", version, false, true);
                        LogUtils.v("[JSSetDebugMode] " + jsCallStr);
                        Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * topic goes through escapeJsString. params uses its own inline escaping, in which line breaks
     * are removed rather than escaped, so a multi-line payload arrives joined into one line.
     */
    public static void callJSMqttMethod(final Cocos2dxActivity activity, final String topic, final String params) {
        if(activity!= null) {
            activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // Escape the payload so it stays inside the single-quoted JS string literal
                    String escapedParams = params.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "");
                    String jsCallStr = String.format("window.MqttHelper.nativeMqttRecieve('%s', '%s');", escapeJsString(topic), escapedParams);
                    LogUtils.v("[callJSMqttMethod] " + jsCallStr);
                    Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
                }
            });
        }
    }

    /**
     * The four connection-state helpers each evaluate one fixed call with no arguments.
     * String.format with no format specifiers returns the text unchanged.
     */
    public static void callJSMqttConSuccMethod(final Cocos2dxActivity activity) {
        if(activity!= null) {
            activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    String jsCallStr = String.format("window.MqttHelper.onConnectSuccess();");
                    LogUtils.v("[callJSMqttConMethod] " + jsCallStr);
                    Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
                }
            });
        }
    }
    /**
     * Reports a reconnection; the script method name is used exactly as spelled here, so it must
     * match the name defined on the script side.
     */
    public static void callJSMqttReConSuccMethod(final Cocos2dxActivity activity) {
        if(activity!= null) {
            activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    String jsCallStr = String.format("window.MqttHelper.onConnectReConnnect();");
                    LogUtils.v("[callJSMqttConMethod] " + jsCallStr);
                    Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
                }
            });
        }
    }
    /**
     * Reports that the connection was closed, using the same fixed-call pattern.
     */
    public static void callJSMqttConCloseMethod(final Cocos2dxActivity activity) {
        if(activity!= null) {
            activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    String jsCallStr = String.format("window.MqttHelper.onConnectClose();");
                    LogUtils.v("[callJSMqttConMethod] " + jsCallStr);
                    Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
                }
            });
        }
    }
    /**
     * Reports a connection error, using the same fixed-call pattern.
     */
    public static void callJSMqttConFailMethod(final Cocos2dxActivity activity) {
        if(activity!= null) {
            activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    String jsCallStr = String.format("window.MqttHelper.onConnectError();");
                    LogUtils.v("[callJSMqttConMethod] " + jsCallStr);
                    Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
                }
            });
        }
    }
}
