/*
 * Fetches remote config for a project and reports which experiment group a user was shown, sending
 * each HTTP post on a shared fixed thread pool and recording analytics events at each step. fetch
 * checks the network, the user id, an in-flight marker and the minimum interval in that order,
 * then posts; a response with code 0 and non-empty data is saved to the config cache. confirm
 * turns a key into a group and name, skips groups already confirmed, and posts once per group at a
 * time. Both methods add a marker to isExecutings before posting and remove it when the post
 * callback runs. The single instance comes from a lazily loaded holder class.
 */
package com.alritra.remoteconfig.net;

import android.text.TextUtils;

import com.calrivik.log.builder.ParamsBuilder;
import com.calrivik.log.ebarton.EventType;
import com.alritra.remoteconfig.Constant;
import com.alritra.remoteconfig.RemoteConfigManager;
import com.alritra.remoteconfig.RemoteConfigSettings;
import com.alritra.remoteconfig.data.ConfigCacheClient;
import com.alritra.remoteconfig.data.ConfigContainer;
import com.alritra.remoteconfig.data.InfoData;
import com.alritra.remoteconfig.utils.LogUtils;
import com.alritra.remoteconfig.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class TransformUtil {

    /**
     * In-flight markers: fetch uses projectId + RC_TAG and confirm uses projectId + group. Entries
     * are removed inside the post callback, outside the synchronized methods, so a copy-on-write
     * list is used for concurrent add, remove and contains.
     */
    private List<String> isExecutings = new CopyOnWriteArrayList<>();
    /**
     * Groups whose confirm post returned code 0. confirm checks this list before posting, so a
     * group is not reported again once a confirm for it has succeeded.
     */
    private List<String> confirmGroupIds = new CopyOnWriteArrayList<>();
    /**
     * One pool runs the requests of both fetch and confirm, so its size caps how many posts run at
     * once.
     */
    private ExecutorService mPool = Executors.newFixedThreadPool(Constant.THREAD_POOL_NUM);
    /**
     * Holder idiom: Creator is initialized by the JVM only on first use, and class initialization
     * runs once, so every caller gets the same instance.
     */
    public static TransformUtil getIns() {

        return Creator.TRANSFORM_UTIL;
    }

    private static class Creator {
        private static final TransformUtil TRANSFORM_UTIL = new TransformUtil();
    }

    /**
     * Each early return calls the listener with a failure code, and logs the fail event only when
     * a listener is given. track_id ties together every event of this one fetch. The marker added
     * before dispatch makes a second fetch for the same project fail with CODE_EXECUTING_FAILED
     * until the callback clears it.
     */
    public synchronized void fetch(final SdkCallback.Fetch listener, RemoteConfigSettings settings, long min_interval,HashMap<String, String> params) {
        String track_id=Utils.getTrackId();
        RemoteConfigManager.getIns().gasdkapi.track(EventType.ABTEST, "ab_fetch_config_start", ParamsBuilder.newInstance()
                .append("sdk_min_fetch_interval",String.valueOf(min_interval))
                .append("sdk_ab_user_id",RemoteConfigManager.getIns().userId)
                .append("sdk_ab_fetch_track_id",track_id));

        LogUtils.i("开始校验参数");
        if (!Utils.isNetworkConnected(settings.getApplicationContext())) {
            if (listener != null) {
                listener.onComplete(Constant.CODE_NET_FAILED, Constant.NET_FAILED);
                logFetchBackFail(track_id,Constant.CODE_NET_FAILED, Constant.NET_FAILED);
            }
            LogUtils.i("fetch网络异常！");
            return;
        }
        if (TextUtils.isEmpty(RemoteConfigManager.getIns().userId)) {
            if (listener != null) {
                listener.onComplete(Constant.CODE_UNLOGIN_FAILED, Constant.UNLOGIN_FAILED);
                logFetchBackFail(track_id,Constant.CODE_UNLOGIN_FAILED,Constant.UNLOGIN_FAILED);
            }
            LogUtils.i("fetch用户id为空");
            return;
        }
        String projectId = settings.getProjectId();

        // Rejects a fetch while one for the same project is still in flight.
        if (isExecutings.contains(projectId.concat(Constant.RC_TAG))) {
            if (listener != null) {
                listener.onComplete(Constant.CODE_EXECUTING_FAILED, Constant.FETCH_EXECUTING_FAILED);
                logFetchBackFail(track_id,Constant.CODE_EXECUTING_FAILED,Constant.FETCH_EXECUTING_FAILED);
            }
            LogUtils.i("fetchfetch任务正在执行中");
            return;
        }
        // Example: min_interval 3600 and a cached fetch 1000 s old gives 1,000,000 ms < 3,600,000
        // ms, so no network call is made and the time-less failure is reported.
        if (areCachedFetchConfigsNotValid(settings, min_interval)) {
            LogUtils.i("准备从网络获取");
            // The marker is added before the async fetch and removed in its callback; adding it
            // after dispatch would leave a window for a duplicate request.
            isExecutings.add(settings.getProjectId().concat(Constant.RC_TAG));
            fetch(listener, settings,track_id,params);
        } else {
            LogUtils.i("时间还没有达到最小时间间隔");
            if (listener != null) {
                listener.onComplete(Constant.CODE_TIME_LESS_FAILED, Constant.FETCH_TIME_LESS_FAIL);
                logFetchBackFail(track_id,Constant.CODE_TIME_LESS_FAILED,Constant.FETCH_TIME_LESS_FAIL);
            }
        }
    }

    /**
     * Records one fail event with the code, message, user id and the fetch's track id, so it can
     * be matched to its start event.
     */
    private void logFetchBackFail(String track_id,int err_code,String err_msg){
        RemoteConfigManager.getIns().gasdkapi.track(EventType.ABTEST, "ab_fetch_config_fail",ParamsBuilder.newInstance()
                .append("sdk_ab_fetch_err_code",String.valueOf(err_code))
                .append("sdk_ab_fetch_err_msg",err_msg)
                .append("sdk_ab_user_id",RemoteConfigManager.getIns().userId)
                .append("sdk_ab_fetch_track_id",track_id));
    }


    /**
     * Returns {@code true} if the cached configs are older than the given minimum fetch interval
     * (in seconds), or if there is no cached config.
     */
    private boolean areCachedFetchConfigsNotValid(RemoteConfigSettings settings, long min_interval) {
        String projectId = settings.getProjectId();
        ConfigContainer configContainer = ConfigCacheClient.getIns().getContainer(projectId);
        long startMillis = 0;
        if (configContainer != null) {
            startMillis = configContainer.getFetchTime();
        }
        // With no cached container, startMillis stays 0 and the elapsed time equals the current
        // epoch time, so any realistic interval passes. Example: min_interval 60 and a fetch 90 s
        // ago gives 90,000 >= 60,000, so true.
        return System.currentTimeMillis() - startMillis >= TimeUnit.SECONDS.toMillis(min_interval);
    }

    /**
     * Logs the server-start event on the caller's thread, then builds and posts the request body
     * on the pool: user id at top level, and device fields plus caller params nested under
     * REQUEST_PARAMS.
     */
    private void fetch(final SdkCallback.Fetch listener, RemoteConfigSettings settings,String track_id,HashMap<String, String> params_entity) {
        RemoteConfigManager.getIns().gasdkapi.track(EventType.ABTEST, "ab_fetch_server_config_start",ParamsBuilder.newInstance()
                .append("sdk_ab_user_id",RemoteConfigManager.getIns().userId)
                .append("sdk_ab_fetch_track_id",track_id));


        Runnable runnable = () -> {

            Map<String, Object> params = new HashMap();
            params.put(Constant.REQUEST_USERID, RemoteConfigManager.getIns().userId);
            Map<String, Object> userDates = new HashMap<>();
            userDates.put(Constant.REQUEST_COUNTRY, RemoteConfigManager.getIns().getCountry());
            userDates.put(Constant.REQUEST_OSSYSTEM, "android");
            userDates.put(Constant.REQUEST_PHONEMAKER, RemoteConfigManager.getIns().getPhoneMaker());
            userDates.put(Constant.REQUEST_PHONEMODEL, RemoteConfigManager.getIns().getPhoneModel());
            // Request time is sent in whole seconds, not milliseconds.
            userDates.put(Constant.REQUEST_REQUESTTIME,  System.currentTimeMillis()/1000);
            // Caller params only fill keys not already set, so the built-in fields win. Example:
            // an entry whose key equals REQUEST_COUNTRY is dropped and the manager's country is
            // kept.
            if(params_entity!=null&&params_entity.size()>0){
                for (Map.Entry<String, String> entryset : params_entity.entrySet()) {
                    if(!userDates.containsKey(entryset.getKey())){
                        userDates.put(entryset.getKey(),entryset.getValue());
                    }
                }
            }
            params.put(Constant.REQUEST_PARAMS,userDates);
            new ConfigFetchHttpClient(
                    settings.getProjectId(),
                    settings.getFetchTimeoutInSeconds())
                    .post(params, Constant.SERVER_RC_URL, Constant.RETRY_COUNT, (resultCode, resultData) -> {
                        // This code only means the transport succeeded; the code inside the body
                        // still decides success.
                        if (HandleCallback.HANDLE_CODE_NET_SUCCESS == resultCode) {
                            InfoData infoData = parseReponseResult(resultData);
                            // parseReponseResult turns a code-0 reply without a data object into
                            // "{}", which is not empty, so an empty config object is saved in that
                            // case.
                            if (infoData.code == 0&& !TextUtils.isEmpty(infoData.data)) {
                                ConfigCacheClient.getIns().save(settings.getProjectId(), infoData.data);

                                RemoteConfigManager.getIns().gasdkapi.track(EventType.ABTEST, "ab_fetch_server_config_succ",ParamsBuilder.newInstance()
                                        .append("sdk_ab_s_fetch_code",String.valueOf(infoData.code))
                                        .append("sdk_ab_s_fetch_msg",resultData)
                                        .append("sdk_ab_user_id",RemoteConfigManager.getIns().userId)
                                        .append("sdk_ab_fetch_track_id",track_id));
                            } else {
                                RemoteConfigManager.getIns().gasdkapi.track(EventType.ABTEST, "ab_fetch_server_config_fail",ParamsBuilder.newInstance()
                                        .append("sdk_ab_s_fetch_err_code",String.valueOf(infoData.code))
                                        .append("sdk_ab_s_fetch_err_msg",resultData)
                                        .append("sdk_ab_user_id",RemoteConfigManager.getIns().userId)
                                        .append("sdk_ab_fetch_track_id",track_id));
                            }
                            // The listener receives the server's own code and message, and the
                            // overall succ or fail event is logged only when a listener is
                            // present.
                            if (listener != null) {
                                listener.onComplete(infoData.code, infoData.message);
                                if (infoData.code == 0) {
                                    RemoteConfigManager.getIns().gasdkapi.track(EventType.ABTEST, "ab_fetch_config_succ",ParamsBuilder.newInstance()
                                            .append("sdk_ab_fetch_code",String.valueOf(infoData.code))
                                            .append("sdk_ab_fetch_msg",infoData.message)
                                            .append("sdk_ab_user_id",RemoteConfigManager.getIns().userId)
                                            .append("sdk_ab_fetch_track_id",track_id));
                                } else {
                                    logFetchBackFail(track_id,infoData.code, infoData.message);
                                }
                            }
                        } else if (listener != null) {
                            listener.onComplete(resultCode, resultData);
                            logFetchBackFail(track_id,resultCode, resultData);
                        }
                        // Runs after every branch, so the fetch marker is cleared whether the
                        // request succeeded, failed on the server, or failed in transport.
                        isExecutings.remove(settings.getProjectId().concat(Constant.RC_TAG));
                    });
        };
        if (mPool == null) {
            mPool = Executors.newFixedThreadPool(Constant.THREAD_POOL_NUM);
        }
        mPool.execute(runnable);
    }

    /**
     * A missing code becomes CODE_OTHER_FAILED, and data is read only when code is 0, else "{}".
     * If the text is not valid JSON, the exception is caught and the object is returned with only
     * the fields set before the failure.
     */
    private InfoData parseReponseResult(String resultData) {
        InfoData infoData = new InfoData();
        try {
            JSONObject jsonObject = new JSONObject(resultData);
            infoData.code = jsonObject.optInt("code", Constant.CODE_OTHER_FAILED);
            JSONObject jo = null;
            if (infoData.code == 0) {
                jo = jsonObject.optJSONObject("data");
            }

            infoData.data = jo == null ? (new JSONObject()).toString() : jo.toString();
            infoData.message = jsonObject.optString("message", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return infoData;
    }

    /**
     * Reports exposure to a group without a listener; every rejected case is only logged.
     * getTrackId links the confirm events to the caller's get event.
     */
    public synchronized void confirm(RemoteConfigSettings settings, String key, String getTrackId) {
        if (!Utils.isNetworkConnected(settings.getApplicationContext())) {
            LogUtils.i("confirm网络异常！");
            return;
        }
        if (TextUtils.isEmpty(RemoteConfigManager.getIns().userId)) {
            LogUtils.e("confirm userid is null");
            return;
        }
        // The array holds the group at index 0 and the name at index 1; fewer than two entries
        // means the key could not be resolved.
        String[] data = ConfigCacheClient.getIns().getGroupAndNameByKey(key, settings);
        if (data.length < 2) {
            LogUtils.e("data.length < 2");
            return;
        }
        final String group = data[0];
        final String name = data[1];
        // An empty group or name, or a group already confirmed, ends the call before any marker or
        // event.
        if (TextUtils.isEmpty(group) || TextUtils.isEmpty(name) || confirmGroupIds.contains(group)) {
            LogUtils.e("already report or group is empty , group is :" + group);
            return;
        }
        String projectId = settings.getProjectId();

        // Markers are per group, so confirms for different groups may run at the same time, while
        // a second confirm for the same group is dropped.
        if (isExecutings.contains(projectId.concat(group))) {
            LogUtils.i("confirm任务正在执行中");
            return;
        }
        // Added before the start event and dispatch, and removed in the post callback.
        isExecutings.add(projectId.concat(group));
        RemoteConfigManager.getIns().gasdkapi.track(EventType.ABTEST, "ab_confirm_value_start",ParamsBuilder.newInstance()
                .append("sdk_ab_user_id",RemoteConfigManager.getIns().userId)
                .append("sdk_ab_confirm_name",name)
                .append("sdk_ab_confirm_group",group)
                .append("sdk_ab_get_track_id",getTrackId));

        Runnable runnable = () -> {
            Map<String, Object> params = new HashMap();
            params.put(Constant.REQUEST_USERID, RemoteConfigManager.getIns().userId);
            params.put(Constant.REQUEST_NAME, name);
            params.put(Constant.REQUEST_GROUP, group);
            new ConfigFetchHttpClient(
                    settings.getProjectId(),
                    settings.getFetchTimeoutInSeconds())
                    .post(params, Constant.SERVER_CONFIRM_URL, Constant.RETRY_COUNT, (resultCode, resultData) -> {
                        // A transport failure logs no event here; only the marker is cleared
                        // below.
                        if (HandleCallback.HANDLE_CODE_NET_SUCCESS == resultCode) {
                            InfoData infoData = parseReponseResult(resultData);
                            if (infoData.code == 0) {
                                // The contains check keeps each group in the list once, even if
                                // two successful confirms for it complete.
                                if (!confirmGroupIds.contains(group))
                                    confirmGroupIds.add(group);
                                RemoteConfigManager.getIns().gasdkapi.track(EventType.ABTEST, "ab_confirm_value_succ",ParamsBuilder.newInstance()
                                        .append("sdk_ab_user_id",RemoteConfigManager.getIns().userId)
                                        .append("sdk_ab_confirm_code","0")
                                        .append("sdk_ab_confirm_msg",resultData)
                                        .append("sdk_ab_confirm_name",name)
                                        .append("sdk_ab_confirm_group",group)
                                        .append("sdk_ab_get_track_id", getTrackId));
                            } else {
                                RemoteConfigManager.getIns().gasdkapi.track(EventType.ABTEST, "ab_confirm_value_fail",ParamsBuilder.newInstance()
                                        .append("sdk_ab_user_id",RemoteConfigManager.getIns().userId)
                                        .append("sdk_ab_confirm_err_code",String.valueOf(infoData.code))
                                        .append("sdk_ab_confirm_err_msg",resultData)
                                        .append("sdk_ab_confirm_name",name)
                                        .append("sdk_ab_confirm_group",group)
                                        .append("sdk_ab_get_track_id", getTrackId));
                            }
                        }

                        // Runs for every callback outcome, so a failed confirm can be retried by a
                        // later call for the same group.
                        isExecutings.remove(projectId.concat(group));
                    });
        };
        if (mPool == null) {
            mPool = Executors.newFixedThreadPool(Constant.THREAD_POOL_NUM);
        }
        mPool.execute(runnable);
    }
}
