/*
 * Writes to Android's Log with tags naming the calling class, method and line. The info, debug,
 * warn, verbose and begin/end calls pass through bLog, which enables logging when a getprop
 * property equals the app's package name and otherwise uses the SDKManager flag; every e overload
 * logs whenever called. The one-argument methods build their tag with getTag, which walks the
 * stack past the LogUtils frames.
 */
package com.alritra.pushbase.util;

import android.text.TextUtils;
import android.util.Log;

import com.alritra.pushbase.manager.SDKManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * LOG util class
 */
public final class LogUtils {

    /// 是否开启Log
    private static final boolean LOGE = true;
    /**
     * Prefix of every tag; getTag appends the caller details to it.
     */
    private static final String TAG = "[GROWSDK: PUSH SDK]: ";

    /**
     * 是否打印Log日志
     *
     * @return 是否打印Log日志
     */
    public static boolean bLog() {
        // Each call starts a getprop process, so every gated log call costs a subprocess.
        String packageNameMac = readProp("debug.growsdk.push.app");
        String packageNameCur = SDKManager.getInstance().getmContext().getPackageName();
        // readProp returns a non-null string, so this equals cannot throw.
        if (packageNameMac.equals(packageNameCur)) {
            return true;
        }
        return SDKManager.getInstance().isLogEnable();
    }

    /**
     * Returns the first output line of getprop for the name; with no output line it returns the
     * text null through String.valueOf, and on IOException the empty string.
     */
    private static String readProp(String name) {
        String line = "";
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("getprop " + name);
            InputStreamReader isr = new InputStreamReader(process.getInputStream());
            BufferedReader input = new BufferedReader(isr);
            line = input.readLine();
            line = String.valueOf(line);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Ends getprop and closes its streams, the reader's among them.
            if (process != null) {
                process.destroy();
            }
        }
        return line;
    }


    /**
     * Anonymous classes have an empty simple name, so the search moves outward to the enclosing
     * class; null gives an empty string.
     */
    private static String getClassName(Class<?> t) {
        if (t != null) {
            if (!TextUtils.isEmpty(t.getSimpleName())) {
                return t.getSimpleName();
            }

            return getClassName(t.getEnclosingClass());
        }
        return "";
    }

    /**
     * Skips frames until the first LogUtils frame, then uses the first later frame from another
     * class, which is the caller. The prefix test also matches nested LogUtils classes. A frame
     * whose class fails Class.forName is skipped, and if none remains only TAG is returned.
     */
    private static String getTag() {
        String currentClass = LogUtils.class.getName();
        StackTraceElement tempTraceElement[] = Thread.currentThread()
                .getStackTrace();
        boolean foundCurrent = false;
        for (StackTraceElement temp : tempTraceElement) {
            try {
                if (foundCurrent) {
                    if (!temp.getClassName().startsWith(currentClass)) {
                        Class<?> clz = Class.forName(temp.getClassName());
                        return TAG + "[" + getClassName(clz) + ":"
                                + temp.getMethodName() + ":"
                                + temp.getLineNumber() + "]: ";
                    }
                } else {
                    if (temp.getClassName().startsWith(currentClass)) {
                        foundCurrent = true;
                    }
                }
            } catch (ClassNotFoundException e) {
            }
        }
        return TAG;
    }

    public static void d(String msg) {
        d(getTag(), msg);
    }

    public static void v(String msg) {
        LogUtils.v(getTag(), msg);
    }

    public static void i(String msg) {
        i(getTag(), msg);
    }

    public static void w(String msg) {
        w(getTag(), msg);
    }

    public static void e(String error) {
        e(getTag(), error);
    }

    /**
     * Unlike e(String), these pass the exception to Log.e so its stack trace is printed, without
     * the banner lines.
     */
    public static void e(String error, Exception e) {
        Log.e(getTag(), error, e);
    }

    public static void e(String error, Throwable e) {
        Log.e(getTag(), error, e);
    }

    /**
     * Uses the caller's tag as given and logs at info level when bLog allows.
     */
    public static void m(String tag, String msg) {
        if (bLog()) {
            Log.i(tag, msg);
        }
    }

    /**
     * Frames the message between two banner lines, so each error writes three entries.
     */
    public static void e(String tag, String errorLog) {
        Log.e(tag, "==========================PUSH ERROR============================");
        Log.e(tag, errorLog);
        Log.e(tag, "==========================PUSH ERROR============================");
    }

    public static void e(String tag, String error, Throwable t) {
        Log.e(tag, error);
    }

    public static void w(String tag, String warnLog) {
        if (bLog()) {
            Log.w(tag, warnLog);
        }
    }

    public static void w(String tag, Throwable t) {
        if (bLog()) {
            Log.w(tag, t);
        }
    }

    public static void w(String tag, String warnLog, Throwable t) {
        if (bLog()) {
            Log.w(tag, t);
        }
    }

    public static void i(String tag, String infoLog) {
        if (bLog()) {
            Log.i(tag, infoLog);
        }
    }

    public static void d(String tag, String debugLog) {
        if (bLog()) {
            Log.d(tag, debugLog);
        }
    }

    public static void d(String tag, String debugLog, Throwable t) {
        if (bLog()) {
            Log.d(tag, debugLog);
        }
    }

    /**
     * Uses plain TAG plus the name of the method that called begin, found by getMethodName.
     */
    public static void begin(String desc) {
        if (bLog()) {
            Log.d(TAG, desc + ": " + getMethodName() + " begin");
        }
    }

    public static void end(String desc) {
        if (bLog()) {
            Log.d(TAG, desc + ": " + getMethodName() + " end");
        }
    }

    public static void method(String desc) {
        if (bLog()) {
            Log.d(TAG, desc + ": " + getMethodName());
        }
    }

    public static void v(String tag, String verboseLog) {
        if (bLog()) {
            Log.v(tag, verboseLog);
        }
    }

    public static void v(String tag, String verboseLog, Throwable t) {
        if (bLog()) {
            Log.v(tag, verboseLog);
        }
    }

    /**
     * Frame 0 is getMethodName, frame 1 is begin, end or method, and frame 2 is their caller,
     * whose method name is returned; a shorter stack gives an empty string.
     */
    private static String getMethodName() {
        StackTraceElement ste[] = new Exception().getStackTrace();
        if (ste.length > 2) {
            return ste[2].getMethodName();
        }
        return "";
    }
}
