/*
 * Wraps a remote-config A/B SDK in a process-wide singleton that the rest of the app reads flags
 * from. setActivity must run before initABTest, and initABTest must run before setUserId and
 * fetchRemoteConfig, which use the client it builds. A successful fetch stores every key as a JSON
 * string and parses two boolean flags for the static getters. A failed fetch reschedules itself on
 * the main thread until one succeeds.
 */
package com.test.sdk;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.alritra.remoteconfig.IRemoteConfigSDK;
import com.alritra.remoteconfig.RemoteConfigSDKFactory;
import com.alritra.remoteconfig.RemoteConfigSettings;
import com.alritra.remoteconfig.data.ABBaseUrl;
import com.alritra.remoteconfig.net.SdkCallback;

import java.util.HashMap;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class ABTestHelper {

    private IRemoteConfigSDK iRemoteConfigSDK;

    /**
     * Initialization-on-demand holder: the JVM creates INSTANCE when Holder is first loaded on the
     * first getInstance call, and class-loading locking keeps it to a single instance.
     */
    private static class Holder{
        private static final ABTestHelper INSTANCE = new ABTestHelper();
    }

    public static ABTestHelper getInstance(){
        return Holder.INSTANCE;
    }

    private Cocos2dxActivity mActivity;

    public void setActivity(Cocos2dxActivity activity){
        mActivity = activity;
    }

    public Cocos2dxActivity getActivity() {
        return mActivity;
    }

    public IRemoteConfigSDK getRemoteConfigSDK(){
        return iRemoteConfigSDK;
    }

    public void initABTest(){

        LogUtils.d("[ABTestHelper] initABTest");

        // Fetch timeout is 10 s and the minimum fetch interval is 60 s; calling this again
        // replaces the earlier client.
        iRemoteConfigSDK = RemoteConfigSDKFactory.createRemoteConfigSDK(new RemoteConfigSettings.Builder()
                .setContext(getActivity().getApplicationContext())
                .setClientId("YOUR_CLIENT_ID")
                .setFetchTimeoutInSeconds(10L)
                .setMinimumFetchIntervalInSeconds(60L)
                .setGameId("YOUR_GAME_ID")
                .setProjectId("YOUR_PROJECT_ID")
                .setABBaseUrl(ABBaseUrl.INTERNATIONAL)
                .build());
    }

    public void setUserId(String userId, String jwtToken){
        LogUtils.d("[ABTestHelper] setUserId userId: " + userId);

        getRemoteConfigSDK().setUserId(userId, jwtToken);
    }

    public interface Callback {
        void onCompleteToDo();
    }

    public void fetchRemoteConfig(Callback callback) {

        // Extra params sent with the fetch; if the package lookup throws, the map stays empty and
        // the fetch still runs.
        HashMap<String, String> reservedParams = new HashMap<>();
        try {
            reservedParams.put("osVersion", getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        getRemoteConfigSDK().fetchRemoteConfig(new SdkCallback.Fetch() {
            @Override
            public void onComplete(int code, String msg) {
                LogUtils.d("[ABTestHelper] code :" + code +"\n" + "msg :" + msg);

                if (code == 0){
                    Set<String> allKeys = getRemoteConfigSDK().getAllKeys();
                    LogUtils.d("[ABTestHelper] fetchRemoteConfig: " + allKeys);


                    // Each value is read as a string, so the JSON holds only string values; a
                    // JSONException keeps the keys put so far, and that partial object is still
                    // stored.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        for (String key: allKeys){
                            jsonObject.put(key, iRemoteConfigSDK.getString(key));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    setAllKeys(jsonObject.toString());


                    // parseBoolean yields true only for the text "true" in any letter case; a
                    // missing key or any other value leaves the flag false.
                    setAiResponse(Boolean.parseBoolean(iRemoteConfigSDK.getString("ai_response")));

                    setIsNewLudo(Boolean.parseBoolean(iRemoteConfigSDK.getString("new_ludo_popup")));

                    // The callback runs only on success, after both flags and the key JSON are
                    // stored, so it can read them.
                    callback.onCompleteToDo();

                } else {
                    LogUtils.d("[ABTestHelper] fetchRemoteConfig: 拉取配置失败，SDK 自行重试");
                    // 20s 后重新拉取一次
                    Handler handler = new Handler(Looper.getMainLooper());
                    // The retry reuses the same callback and rebuilds reservedParams; there is no
                    // retry limit, so each failure schedules another attempt 10 * 2000 = 20000 ms
                    // later.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fetchRemoteConfig(callback);
                        }
                    },10 * 2000);

                }
            }
        }, reservedParams);
    }


    /**
     * These defaults hold until the first successful fetch: both flags false and the key JSON
     * empty.
     */
    private boolean ai_response = false;
    private boolean new_ludo = false;
    private String all_keys = "";

    public boolean isAiResponse() {
        return ai_response;
    }

    public void setAiResponse(boolean ai_response) {
        this.ai_response = ai_response;
    }

    public boolean isNewLudo() {
        return new_ludo;
    }

    public void setIsNewLudo(boolean new_ludo) {
        this.new_ludo = new_ludo;
    }

    /**
     * These static entry points return the singleton's last fetched values without starting a
     * fetch.
     */
    public static boolean getRobotResponseSwitch() {

        return ABTestHelper.getInstance().isAiResponse();
    }

    public static boolean getIsNewLudo() {

        return ABTestHelper.getInstance().isNewLudo();
    }

    public void setAllKeys(String all_keys) {
        this.all_keys = all_keys;
    }

    public String allKeys() {
        return all_keys;
    }

    public static String getAllKeys() {
        return ABTestHelper.getInstance().allKeys();
    }

}
