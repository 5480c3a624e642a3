package com.alritra.remoteconfig;

import com.alritra.remoteconfig.net.SdkCallback;

import java.util.HashMap;
import java.util.Set;

/**
 * Remote config and A/B test access for one project. Instances come from RemoteConfigSDKFactory.
 */
public interface IRemoteConfigSDK {
    /**
     * 拉取配置，使用默认拉取间隔时间（＜=60s时不执行拉取，防止频繁拉取）
     *
     * @param fetch
     */
    void fetchRemoteConfig(SdkCallback.Fetch fetch);

    /**
     * Same as the one-argument form, using the 60-second default interval. The params go along
     * with the fetch.
     */
    void fetchRemoteConfig(SdkCallback.Fetch fetch, HashMap<String, String> params);

    /**
     * 拉取配置
     *
     * @param interval 时间间隔小于上次拉取的最小间隔，则不执行拉取，以防频繁拉取
     * @param callback 回调参数：拉取状态码和状态描述
     *                 -101:拉取成功
     *                 -1:拉取时间小于最小间隔，放弃拉取
     *                 -2:正在拉取中
     *                 -3:未登录
     *                 -4:网络异常
     *                 -5:其他错误
     */
    void fetchRemoteConfig(long interval, SdkCallback.Fetch callback);

    void fetchRemoteConfig(long interval, SdkCallback.Fetch callback, HashMap<String, String> params);

    /**
     * 设置userId和jwtToken
     *
     * @param userId
     * @param jwtToken
     */
    void setUserId(String userId, String jwtToken);

    /**
     * 通过key，获取指定的字符串
     *
     * @param key
     * @return
     */
    String getString(String key);

    /**
     * 获取所有的key
     *
     * @return
     */
    Set<String> getAllKeys();

}
