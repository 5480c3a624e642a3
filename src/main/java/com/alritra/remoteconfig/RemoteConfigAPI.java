/*
 * Implements the SDK interface with one instance per project id, held in a static concurrent map.
 * Construction pushes the context, the AB base URL and the analytics tracker setup into the shared
 * RemoteConfigManager singleton, so all instances share one user id, token and tracker. The fetch
 * overloads all funnel into the four-argument form, which hands the work to TransformUtil along
 * with this instance's settings. getString reads the cached value through ConfigCacheClient, logs
 * start and success or failure events under one track id, and asks TransformUtil to confirm the
 * key after a successful read.
 */
package com.alritra.remoteconfig;

import android.content.Context;
import android.text.TextUtils;

import com.calrivik.log.builder.ParamsBuilder;
import com.calrivik.log.ebarton.EventType;
import com.alritra.remoteconfig.data.ConfigCacheClient;
import com.alritra.remoteconfig.net.SdkCallback;
import com.alritra.remoteconfig.net.TransformUtil;
import com.alritra.remoteconfig.utils.LogUtils;
import com.alritra.remoteconfig.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class RemoteConfigAPI implements IRemoteConfigSDK {
    private static final Map<String, RemoteConfigAPI> instanceMap = new ConcurrentHashMap<>();
    private final RemoteConfigSettings settings;//自定义配置

    /**
     * Returns the instance already stored for id if there is one, so settings passed on later
     * calls are ignored. Locking the map makes the lookup and the insert one step, so two threads
     * cannot build two instances for the same id.
     */
    public static RemoteConfigAPI createIns(String id, RemoteConfigSettings settings) {
        synchronized (instanceMap) {
            RemoteConfigAPI rcApi = instanceMap.get(id);
            if (null == rcApi) {
                rcApi = new RemoteConfigAPI(settings.getApplicationContext(), settings);
                instanceMap.put(id, rcApi);
            }
            return rcApi;
        }
    }

    /**
     * Returns null when no instance was created for id. RemoteConfigSDKFactory.getRemoteConfigSDK
     * turns that null into an empty implementation.
     */
    public static RemoteConfigAPI getIns(String id) {
        RemoteConfigAPI rcApi;
        synchronized (instanceMap) {
            rcApi = instanceMap.get(id);
            if (rcApi == null) {
                new RemoteConfigEmptyAPI();
            }
            return rcApi;
        }
    }

    /**
     * setAbBaseUrl and initGASdk act only on their first call, so the first instance built decides
     * the AB base URL and the tracker for every project. setAbBaseUrl must run first because
     * initGASdk picks the tracker's server from it.
     */
    private RemoteConfigAPI(Context context, RemoteConfigSettings settings) {
        this.settings = settings;
        RemoteConfigManager.getIns().applicationContext = context;
        RemoteConfigManager.getIns().setAbBaseUrl(settings.getAbBaseUrl());
        RemoteConfigManager.getIns().initGASdk(context, settings);
    }

    @Override
    public void fetchRemoteConfig(final SdkCallback.Fetch fetch) {
        fetchRemoteConfig(Constant.DEFAULT_MINIMUM_FETCH_INTERVAL_IN_SECONDS, fetch);
    }

    @Override
    public void fetchRemoteConfig(SdkCallback.Fetch fetch, HashMap<String, String> params) {
        fetchRemoteConfig(Constant.DEFAULT_MINIMUM_FETCH_INTERVAL_IN_SECONDS, fetch, params);
    }

    @Override
    public void fetchRemoteConfig(long interval, final SdkCallback.Fetch fetch) {
        // An empty mutable map is passed so the four-argument form never receives null params.
        fetchRemoteConfig(interval, fetch, new HashMap<String, String>());
    }

    @Override
    public void fetchRemoteConfig(long interval, SdkCallback.Fetch fetch, HashMap<String, String> params) {
        TransformUtil.getIns().fetch(fetch, settings, interval, params);
    }

    @Override
    public String getString(String key) {
        // One track id ties the start event to its later success or failure event.
        String trackId = Utils.getTrackId();
        RemoteConfigManager.getIns().gasdkapi.track(EventType.ABTEST, "ab_get_value_start",
                ParamsBuilder.newInstance()
                        .append("sdk_ab_user_id", RemoteConfigManager.getIns().userId)
                        .append("sdk_ab_get_track_id", trackId));
        // 检查key和userid
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(RemoteConfigManager.getIns().userId)) {
            // Reached when key or the shared user id is empty. setUserId must have succeeded
            // before any value can be returned.
            logGetValueFail(trackId);
            return "";
        }
        // 获取实验的值
        String[] values = ConfigCacheClient.getIns().getStringByKey(key, settings);
        // values[0] is the value and values[1] is its source, logged as sdk_ab_get_value_from.
        // Fewer than two entries, or an empty value, count as a miss.
        if (2 > values.length || TextUtils.isEmpty(values[0])) {
            logGetValueFail(trackId);
            return "";
        }
        RemoteConfigManager.getIns().gasdkapi.track(EventType.ABTEST, "ab_get_value_succ",
                ParamsBuilder.newInstance()
                        .append("sdk_ab_user_id", RemoteConfigManager.getIns().userId)
                        .append("sdk_ab_get_value", values[0])
                        .append("sdk_ab_get_value_from", values[1])
                        .append("sdk_ab_get_track_id", trackId));
        // 获取实验的成功，对实验结果进行确认
        TransformUtil.getIns().confirm(settings, key, trackId);
        return values[0];
    }

    private void logGetValueFail(String trackId) {
        RemoteConfigManager.getIns().gasdkapi.track(EventType.ABTEST, "ab_get_value_fail",
                ParamsBuilder.newInstance()
                        .append("sdk_ab_user_id", RemoteConfigManager.getIns().userId)
                        .append("sdk_ab_get_track_id", trackId));
    }

    /**
     * 设置用户ID
     *
     * @param userId
     * @param jwtToken
     */
    @Override
    public void setUserId(String userId, String jwtToken) {
        // Both values must be non-empty. Otherwise only an error is logged, and the previous user
        // id and token stay in place.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(jwtToken)) {
            LogUtils.e("userId Or jwttoken is empty !");
        } else {
            RemoteConfigManager.getIns().userId = userId;
            RemoteConfigManager.getIns().jwtToken = jwtToken;
            RemoteConfigManager.getIns().gasdkapi.setUserId(userId);
            RemoteConfigManager.getIns().gasdkapi.track(EventType.ABTEST, "ab_set_userId", ParamsBuilder.newInstance().append("sdk_ab_user_id", RemoteConfigManager.getIns().userId));
        }
    }

    @Override
    public Set<String> getAllKeys() {
        return ConfigCacheClient.getIns().getAllKeys(settings);
    }
}
