/*
 * Connects Firebase Cloud Messaging to the push layer as a process-wide singleton. regist prepares
 * the notification channel, and setUserId fetches the FCM token and reports it on a background
 * thread. onCreate and onNewIntent pass any Intent whose extras hold the key "extra" to
 * parsePushMsg. parsePushMsg turns the String extras into JSON, records a push_click event through
 * SDKManager's analytics client, and always hands a result string to the callback stored by
 * setMessageHandler.
 */
package com.alritra.growsdk.third;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.calrivik.log.builder.ParamsBuilder;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.alritra.pushbase.callback.IPushMessageCallback;
import com.alritra.pushbase.manager.SDKManager;
import com.alritra.pushbase.network.ReportPushToken;
import com.alritra.pushbase.params.PushEnum;
import com.alritra.pushbase.params.PushParams;
import com.alritra.pushbase.third.PushSDK;
import com.alritra.pushbase.util.LogUtils;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebasePush implements PushSDK {

    private static final String TAG = FirebasePush.class.getSimpleName();
    private Activity mActivity;
    private CountDownLatch countDownLatch;

    public void onCreate(Activity activity){
        mActivity = activity;
        // Only an intent whose extras contain the key "extra" counts as a push click; any other
        // launch just logs.
        if (activity != null && activity.getIntent() != null && activity.getIntent().getExtras() != null && activity.getIntent().getExtras().containsKey("extra")) {
            parsePushMsg(activity.getIntent());
            countDownLatch = new CountDownLatch(1);
        } else {
            Log.i(TAG, "onCreate: activity.getIntent is null");
        }
    }

    public void setUserId(String userId) {
        LogUtils.i("Firebase getToken request");
        // The token arrives asynchronously. The report carries the token, the FIREBASE channel and
        // an empty parameter map.
        FirebaseMessaging.getInstance().getToken().
                addOnCompleteListener(new OnCompleteListener<String>() {
                                          @Override
                                          public void onComplete(final Task<String> task) {
                                              if (!task.isSuccessful()) {
                                                  LogUtils.e("Fetching FCM registration token failed：" + task.getException());
                                              } else {
                                                  // Task listeners added without an executor run on
                                                  // the main thread, so the report moves to a new
                                                  // single-thread executor. Calling shutdown lets the
                                                  // queued report finish and then releases the thread.
                                                  ExecutorService executorService = Executors.newSingleThreadExecutor();
                                                  executorService.execute(new Runnable() {
                                                      @Override
                                                      public void run() {
                                                          ReportPushToken.getIns().reportToken(task.getResult(), PushEnum.FIREBASE, new HashMap<String, String>());
                                                      }
                                                  });
                                                  executorService.shutdown();
                                              }
                                          }
                                      }
                );
    }

    private FirebasePush() {
    }

    /**
     * Holder-class idiom: the instance is built on the first getIns call, and class initialisation
     * runs that only once.
     */
    private static class Holder {
        private static final FirebasePush ins = new FirebasePush();
    }

    public static FirebasePush getIns() {
        return FirebasePush.Holder.ins;
    }

    /**
     * On API 26+ it creates a high-importance channel with a fixed id and name. Calling it again
     * reuses that id rather than adding a second channel.
     */
    public void regist(Context context, PushParams pushParams) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("growsdk-android-pushsdk-id",
                    "growsdk-android-pushsdk-name",
                    NotificationManager.IMPORTANCE_HIGH);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    public void setMessageHandler(IPushMessageCallback callback) {
        this.callback = callback;
    }

    public IPushMessageCallback getCallback() {
        return callback;
    }

    /**
     * Set by setMessageHandler. parsePushMsg reads it through getIns(), which returns this same
     * singleton. When wired through SDKManager, this is the hook that forwards to the app's
     * callback.
     */
    private IPushMessageCallback callback;

    public void onNewIntent(Intent intent) {
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("extra")) {
            parsePushMsg(intent);
        } else {
            Log.i(TAG, "onNewIntent: intent is null");
        }
    }

    public void unRegist(Context context) {
    }


    /**
     * 解析推送 Intent 中的 String 附加数据，上报点击事件，并将结果交给回调
     *
     * @param intent 携带推送数据的 Intent
     */
    private void parsePushMsg(Intent intent) {
        // Starts empty, so an Intent with no push extras still reaches the callback as an empty
        // string.
        String msg = "";
        try {
            if (intent != null) {
                if (intent.getExtras() != null && intent.getExtras().containsKey("extra")) {
                    Bundle bundle = intent.getExtras();
                    HashMap<String, String> param = new HashMap<>();
                    JSONObject jsonObject = new JSONObject();
                    // Only String extras are kept; values of other types are logged and skipped.
                    // Example: extras {extra="abc", count=5 as int} give msg {"extra":"abc"} and a
                    // map that holds only extra.
                    for (String key : bundle.keySet()) {
                        Log.i(TAG, "parsePushMsg: " + bundle.get(key) + "; " + key);
                        if (bundle.get(key) instanceof String) {
                            String value = (String) bundle.get(key);
                            jsonObject.put(key, value);
                            param.put(key, value);
                        }
                    }
                    msg = jsonObject.toString();
                    // Needs SDKManager.init to have built the analytics client first. If
                    // getGasdk() returns null, the exception is caught below and its text becomes
                    // msg.
                    SDKManager.getInstance().getGasdk().track("push_click", ParamsBuilder.newInstance().append(param));
                    LogUtils.i(TAG, "onMessageReceived: " + jsonObject);
                }
            }
        } catch (JSONException e) {
            // JSONException has to be caught before Exception. Either way the error text replaces
            // the message.
            msg = e.toString();
            e.printStackTrace();
        } catch (Exception e) {
            msg = e.toString();
            e.printStackTrace();
        } finally {
            // Runs on every path, so the callback gets the JSON, an empty string or the exception
            // text. If no callback is set, the message is only logged.
            if (FirebasePush.getIns().getCallback() != null) {
                FirebasePush.getIns().getCallback().onMessageReceive(PushEnum.FIREBASE, msg);
            } else {
                LogUtils.e("The callback is null. Please check callback ");
            }
        }

    }
}
