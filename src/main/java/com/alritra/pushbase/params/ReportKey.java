/*
 * Names the form fields of a token report; ReportPushToken uses these strings as map keys, so each
 * becomes the key of a key=value pair that GWHttp sends, for example type=firebasepush.
 */
package com.alritra.pushbase.params;

public interface ReportKey {
    String PUSH_TOKEN_PRODUCT_ID = "productId";
    String PUSH_TOKEN_APP_ID = "appId";
    String PUSH_TOKEN_CLIENT_ID = "clientId";
    String PUSH_TOKEN_CLOUD_ID = "cloudId";
    /**
     * Its value comes from PushEnum.getType.
     */
    String PUSH_TOKEN_TYPE = "type";
    String PUSH_TOKEN_TOKEN = "token";
    String PUSH_TOKEN_PROJECT_ID = "projectId";
    String PUSH_TOKEN_USER_ID = "userId";
    String PUSH_TOKEN_FIREBASE_PRODUCT_ID = "firebaseProjectId";
    String PUSH_TOKEN_OS_NAME = "osName";
    String PUSH_TOKEN_LANGUAGE = "language";
    String PUSH_TOKEN_TIMEZONE = "timeZone";
    String PUSH_TOKEN_PACKAGE = "package";
    String PUSH_TOKEN_BUNDLEID = "bundleId";
    String PUSH_TOKEN_JPUSH_APPKEY = "jPushAppKey";
    String PUSH_TOKEN_UPUSH_APPKEY = "uPushAppKey";
    String PUSH_TOKEN_OPPOPUSH_APPKEY = "oppoPushAppKey";
    String PUSH_TOKEN_PERMISSION = "pushPermission";
}
