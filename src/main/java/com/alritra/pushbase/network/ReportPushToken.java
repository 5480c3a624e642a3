/*
 * Reports a push token to the server as a form-style POST built from SDK configuration plus
 * per-call values. getIns returns one shared instance; reportToken refills its map through
 * generateBaseParams, adds type and token, and sends the map through GWHttp to the token URL of
 * the given PushEnum.
 */
package com.alritra.pushbase.network;

import com.alritra.pushbase.manager.SDKManager;
import com.alritra.pushbase.params.PushEnum;
import com.alritra.pushbase.params.PushParams;
import com.alritra.pushbase.params.ReportKey;
import com.alritra.pushbase.util.Util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ReportPushToken {

    /**
     * Reused by every reportToken call, so after a call it holds the body of the latest report.
     */
    private Map<String, String> baseParams = new HashMap<>();//基础参数
    /**
     * Read once when the singleton is created, so it is whatever params object SDKManager held at
     * that moment.
     */
    private PushParams pushParams = SDKManager.getInstance().getPushParams();
    private final SDKManager sdkManager = SDKManager.getInstance();

    /**
     * Holder idiom: class initialization creates the instance on the first getIns call, and only
     * once.
     */
    private static class Holder {
        private static final ReportPushToken ins = new ReportPushToken();
    }

    private ReportPushToken() {
    }

    public static ReportPushToken getIns() {
        return Holder.ins;
    }

    /**
     * Runs the request on the calling thread and ignores the response. pushArgs is merged last, so
     * its keys overwrite the base params, type and token. baseParams is cleared first, so no keys
     * from earlier calls remain.
     */
    public void reportToken(String token, PushEnum pushType, HashMap<String, String> pushArgs) {

        baseParams.clear();

        generateBaseParams();

        baseParams.put(ReportKey.PUSH_TOKEN_TYPE, pushType.getType());
        baseParams.put(ReportKey.PUSH_TOKEN_TOKEN, token);

        // A null pushArgs makes putAll throw NullPointerException.
        baseParams.putAll(pushArgs);

        try {
            // For DEFAULT the token URL is empty, so the URL is only the path and connect throws
            // MalformedURLException, an IOException that the catch below prints.
            String url = pushType.getTokenUrl() + "/api/push/ga/report_data.json";
            // getBody is still needed because it reads the reply and disconnects; its result is
            // dropped.
            GWHttp.connect(url)
                    .setMethod("post")
                    .setData(baseParams)
                    .execute()
                    .getBody();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * Only adds or overwrites keys and never clears the map; values are null wherever the params
     * or SDKManager return null.
     */
    public void generateBaseParams() {
        baseParams.put(ReportKey.PUSH_TOKEN_PROJECT_ID, pushParams.getProjectId());
        baseParams.put(ReportKey.PUSH_TOKEN_FIREBASE_PRODUCT_ID, pushParams.getFirebaseProjectId());
        baseParams.put(ReportKey.PUSH_TOKEN_PRODUCT_ID, pushParams.getGameId());
        baseParams.put(ReportKey.PUSH_TOKEN_APP_ID, pushParams.getAppId());
        baseParams.put(ReportKey.PUSH_TOKEN_CLIENT_ID, pushParams.getClientId());
        baseParams.put(ReportKey.PUSH_TOKEN_CLOUD_ID, pushParams.getCloudId());
        baseParams.put(ReportKey.PUSH_TOKEN_USER_ID, sdkManager.getUserId());
        baseParams.put(ReportKey.PUSH_TOKEN_OS_NAME, "Android");
        baseParams.put(ReportKey.PUSH_TOKEN_LANGUAGE, Util.getLanguage());
        baseParams.put(ReportKey.PUSH_TOKEN_TIMEZONE, Util.getCurrentTimeZone());
        baseParams.put(ReportKey.PUSH_TOKEN_PACKAGE, sdkManager.getmContext().getPackageName());
    }



}
