/*
 * Static entry point for the SDK. Creation is keyed by the settings' project id and returns any
 * instance already made for that id. Lookup by project id never returns null, because a missing
 * instance is replaced by a new RemoteConfigEmptyAPI.
 */
package com.alritra.remoteconfig;

/**
 * 远程配置和实验统一工厂类
 * 调用createRemoteConfigSDK时，第一步先设置RemoteConfigSettings.class,创建了RemoteCOnfigSDK后，
 * 若要从工厂获取实例，只需要传入setting.getProjectId即可
 */
public class RemoteConfigSDKFactory {
    private RemoteConfigSDKFactory() {
        // Throwing here also blocks instantiation through reflection.
        throw new RuntimeException(getClass().getSimpleName() + " should not be instantiated");
    }

    /**
     * 创建远程配置SDK实例（首次调用时才进行创建，初始化参数，而不是多次创建管理）
     *
     * @param settings
     * @return
     */
    public static IRemoteConfigSDK createRemoteConfigSDK(RemoteConfigSettings settings){
        return RemoteConfigAPI.createIns(settings.getProjectId(),settings);
    }

    /**
     * 根据项目id获取远程配置实例，未创建时返回空实现
     * @param projectId
     * @return
     */
    public static IRemoteConfigSDK getRemoteConfigSDK(String projectId) {
        IRemoteConfigSDK sdk = RemoteConfigAPI.getIns(projectId);
        return sdk != null ? sdk : new RemoteConfigEmptyAPI();
    }
}
