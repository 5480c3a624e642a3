/*
 * Wraps android.util.Log so every message is written under the fixed tag LUDO_TAG, and only when
 * isLoggable reports VERBOSE for TAG; otherwise each call does nothing.
 */
package com.test.sdk;

import android.util.Log;

public class LogUtils {
    private static final String LUDO_TAG = "[LUDO_LOG]: ";
    private static final boolean LOGE = false;
    public static final String TAG="ludo";

    public static boolean isLog(){
    	// This checks the level for TAG ("ludo"), not for LUDO_TAG, the tag the messages are
    	// written under.
    	return Log.isLoggable(TAG, Log.VERBOSE);
     }

    public static void e(String msg,Exception e){
        if (isLog()) {
            Log.e(LUDO_TAG,msg,e);
        }
    }

    public static void e(String msg,Throwable e){
        if (isLog() || LOGE) {
            Log.e(LUDO_TAG,msg,e);
        }
    }

    public static void e(String msg){
        if (isLog() || LOGE) {
            Log.e(LUDO_TAG, msg);
        }
    }

    public static void w(String msg){
        if (isLog()) {
            Log.w(LUDO_TAG, msg);
        }
    }

    public static void w(Throwable e){
        if (isLog()) {
            Log.w(LUDO_TAG, e);
        }
    }

    public static void i(String msg){
        if (isLog()) {
            Log.i(LUDO_TAG, msg);
        }
    }

    public static void d(String msg){
        if (isLog()) {
            Log.d(LUDO_TAG, msg);
        }
    }

    public static void v(String msg){
        if (isLog()) {
            Log.v(LUDO_TAG, msg);
        }
    }

    public static void dt(String msg, long start, long end){
        if (isLog()) {
            // Example: start 1000 and end 3500 give 2500 ms, logged as "msg [2.5]". A zero start
            // becomes the current time, and a zero end is set to start, so both zero log [0.0].
            if(start==0){
                start=System.currentTimeMillis();
            }
            if(end==0){
                end=start;
            }
            long dif=end-start;
            double secv=dif/1000.0;
            Log.d(LUDO_TAG, msg + " [" +  secv + "]");
        }
    }
}
