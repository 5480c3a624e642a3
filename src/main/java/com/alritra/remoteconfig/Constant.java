/*
 * Shared constants for the remote config SDK: relative server paths, request parameter keys, local
 * storage keys, fetch defaults, and the result codes and messages reported to fetch callbacks.
 */
package com.alritra.remoteconfig;

public class Constant {
    //--------------------------------------------------------
    //第三方接口地址
    public static final String SERVER_RC_URL = "/config/base";
    public static final String SERVER_ABT_URL = "/remote/config/ab";
    public static final String SERVER_CONFIRM_URL = "/config/report";

    //--------------------------------------------------------
    //请求  key
    public static final String REQUEST_PARAMS = "params";
    public static final String REQUEST_GROUP = "group";
    public static final String REQUEST_NAME = "name";
    public static final String REQUEST_USERID = "userId";
    public static final String REQUEST_OSSYSTEM = "osSystem";
    public static final String REQUEST_COUNTRY = "country";
    public static final String REQUEST_PHONEMAKER = "phoneMaker";
    public static final String REQUEST_PHONEMODEL = "phoneModel";
    public static final String REQUEST_REQUESTTIME = "userDate";
    //------------------------------------------------------------
    //SP中的key
    public static final String AB_TAG = "abTest";
    public static final String RC_CONTAINER_SP = "RC_CONTAINER";
    public static final String ABT_CONTAINER_SP = "ABT_CONTAINER";
    public static final String RC_TAG = "remoteConfig";
    //----------------------------------------------------------------
    //拉取配置等默认设置
    public static final int THREAD_POOL_NUM = 10;
    /**
     * Sixty seconds serves two roles: it is the interval used when fetchRemoteConfig is called
     * without one, and it caps what RemoteConfigSettings.Builder accepts as a custom minimum
     * interval.
     */
    public static final long DEFAULT_MINIMUM_FETCH_INTERVAL_IN_SECONDS = 60;
    /**
     * Default for the builder's fetchTimeoutInSeconds when setFetchTimeoutInSeconds is never
     * called.
     */
    public static final long CONNECTION_TIMEOUT_IN_SECONDS = 10;
    public static final int RETRY_COUNT = 2;
    //-------------------------------------------------------------------
    //拉取失败的状态码和状态描述
    public static final int CODE_NET_SUCCESS = -101;
    public static final int CODE_TIME_LESS_FAILED = -1;
    public static final int CODE_EXECUTING_FAILED = -2;
    public static final int CODE_UNLOGIN_FAILED = -3;
    public static final int CODE_NET_FAILED = -4;
    public static final int CODE_OTHER_FAILED = -5;

    /**
     * Each message pairs with the failure code of the same name above.
     */
    public static final String FETCH_TIME_LESS_FAIL = "拉取失败，拉取时间小于最小时间间隔！";
    public static final String FETCH_EXECUTING_FAILED = "拉取正在拉取中，请等候！";
    public static final String UNLOGIN_FAILED = "userid为空！";
    public static final String NET_FAILED = "网络异常！";
    public static final String OTHER_FAILED = "其他错误！";

}
