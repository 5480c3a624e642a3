/*
 * Bridges a Cocos2d-x game activity to Android features: a startup cover drawn over the game,
 * clipboard copy, email and store intents, keep-screen-on, closing the activity, and sending the
 * app version to the script side. A lazily built singleton stores the activity, and addCover
 * registers it. Every other static call reads the activity back from the singleton, so addCover or
 * setActivity must run first. The cover is a static FrameLayout shared by addCover and
 * deleteCover. deleteCover and setPrimaryClip post their work to the UI thread before touching
 * views or the clipboard.
 */
package com.test.sdk;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.test.ludo.R;

import org.cocos2dx.lib.Cocos2dxActivity;

public class StartGameHelper {

    private static final String TAG = "[StartGameHelper]";
    
    private Cocos2dxActivity activity;
    /**
     * Static, so the cover is shared across calls; null means no cover is attached, which is the
     * only state in which addCover builds a new one.
     */
    private static FrameLayout frameLayout;

    /**
     * Holder idiom: INSTANCE is created the first time getInstance touches Holder, and JVM class
     * initialization makes that creation happen once even across threads.
     */
    private static class Holder {
        private static final StartGameHelper INSTANCE = new StartGameHelper();
    }

    public static StartGameHelper getInstance() {
        return Holder.INSTANCE;
    }

    public Cocos2dxActivity getActivity() {
        return activity;
    }

    public void setActivity(Cocos2dxActivity activity) {
        this.activity = activity;
    }

    /**
     * Repeated calls do nothing until deleteCover clears frameLayout. The image is set as the
     * frame's foreground, so it draws over the frame's own area rather than being added as a child
     * view.
     */
    public static void addCover(Cocos2dxActivity activity) {
        if(frameLayout == null) {
            LogUtils.v(TAG + " addCover");
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            frameLayout = new FrameLayout(activity);
            Drawable drawable = activity.getApplicationContext().getResources().getDrawable(R.drawable.bg_pivotstudio);
            frameLayout.setForeground(drawable);
            // Registering the activity here is what gives deleteCover, setPrimaryClip and the
            // other static helpers an activity to use.
            StartGameHelper.getInstance().setActivity(activity);
            activity.addContentView(frameLayout, layoutParams);
        }

    }

    /**
     * frameLayout goes back to null only after the frame has been detached from its parent, and
     * addCover checks that field, so a new cover can appear only after this has run.
     */
    public static void deleteCover() {
        // 在UI线程中，因为开辟了线程，所以需要放到UI线程中去执行
        StartGameHelper.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.v(TAG + " deleteCover");
                if(frameLayout != null) {
                    // addCover adds no children, so this clear only has an effect if views were
                    // put into the frame.
                    if (frameLayout.getChildCount() > 0) {
                        frameLayout.removeAllViews();
                    }
                    if (frameLayout.getParent() != null) {
                        ((FrameLayout) frameLayout.getParent()).removeView(frameLayout);
                        frameLayout = null;
                    }
                }
            }
        });
    }

    /**
     * EditBoxHelper decodes encodeText and answers through a callback, and the copy then runs on
     * the UI thread using the registered activity. Any exception from the clipboard step is caught
     * and printed, so no failure reaches the caller.
     */
    public static void setPrimaryClip(String encodeText) {
        LogUtils.v(TAG + " setPrimaryClip encode text: " + encodeText);
        // 异步调用
        EditBoxHelper.getInstance().decode(encodeText, new EditBoxHelper.Base64Decode() {
            @Override
            public void onDecodeCallback(String decodeText) {
                // 执行复制
                StartGameHelper.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            LogUtils.v(TAG + " setPrimaryClip decode text: " + decodeText);
                            ClipboardManager cm = (ClipboardManager)StartGameHelper.getInstance().getActivity().getSystemService(Activity.CLIPBOARD_SERVICE);
                            // A plain-text clip replaces whatever is currently on the primary
                            // clipboard.
                            ClipData mClipData = ClipData.newPlainText("Ludo_Room_Id", decodeText);
                            cm.setPrimaryClip(mClipData);
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * emailTo is parsed as the intent's data URI exactly as given, so the caller must pass a
     * complete mailto: URI, which is what lets ACTION_SENDTO target mail apps. If no app handles
     * it, startActivity throws and the exception is only printed.
     */
    public static void sendEmail(String emailTo) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse(emailTo));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try{
            StartGameHelper.getInstance().getActivity().startActivity(intent);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Despite its name, this returns nothing: it asks Utils to send the app version to the script
     * side on the GL thread.
     */
    public static void getDebugMode() {
        Utils.callJSSetDebugModeMethod(StartGameHelper.getInstance().getActivity());
    }

    /**
     * Unlike the static helpers, this reads the activity field directly and does not switch
     * threads, so it needs a registered activity and runs on the caller's thread.
     */
    public void keepScreenOn() {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Opens the store details page for a fixed package id and pins the intent to one store app
     * through setPackage. If that app is missing, startActivity throws and the exception is only
     * printed.
     */
    public static void launchAppStore() {
        try {
            Uri uri = Uri.parse("market://details?id=com.ps.ludo.king.star");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.android.vending");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            StartGameHelper.getInstance().getActivity().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * finish() closes the registered activity only; this call does not end the process.
     */
    public static void killApp() {
        StartGameHelper.getInstance().getActivity().finish();
    }
}
