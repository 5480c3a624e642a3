/*
 * Drives login and facebook binding through AloneSdk and reports each outcome to script code by
 * passing a callback name and a JSON string to Utils.callJSMethod. setActivity and then
 * initLoginConfig must run first, since later calls use that activity and the preferences opened
 * there. login reuses a token saved for the channel or fetches a fresh identity. Both paths end in
 * loginSuccessCallback, which saves the token, hands the user id to other helpers and sends the
 * merged result, or in a failure report. Login state sits in static fields shared by every call,
 * apart from userId and jwttoken on the single instance.
 */
package com.test.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.bugly.crashreport.CrashReport;
import com.test.appsflyer.UtilsAppsflyer;
import com.alritra.alonesdk.AloneConfig;
import com.alritra.alonesdk.AloneSdk;
import com.alritra.alonesdk.Callback;
import com.alritra.alonesdk.Response;
import com.alritra.alonesdk.internal.data.info.LoginInfo;
import com.alritra.alonesdk.internal.data.info.TokenInfo;
import com.alritra.alonesdk.login.IdentityInfo;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login SDK Helper
 */
public class LoginSDKHelper {
    /**
     * Held statically and read through getActivity by every callback and lifecycle forwarder; it
     * is null until setActivity runs.
     */
    private static Cocos2dxActivity activity;
    /**
     * Set only after a successful login in loginSuccessCallback; bindFB reads it through getUserId
     * and will not bind while it is empty.
     */
    private String userId;
    private String jwttoken;
    /**
     * The channel from the latest login call, or "facebook" after a bind succeeds;
     * loginFailCallback and logout use it to choose which saved token to clear. It is null until
     * login or a bind sets it.
     */
    private static String curLoginType;
    /**
     * Callback names from the latest login or bindFB call; an empty or null name suppresses that
     * report.
     */
    private static String loginSuccessCallback;
    private static String loginFailureCallback;
    private static String bindSuccessCallback;
    private static String bindFailureCallback;
    /**
     * Name of the private SharedPreferences file holding the "tyGuest_token", "facebook_token" and
     * "facebook_token_bind" entries.
     */
    private static final String LOGIN_IDENTITY = "login_identity";

    /**
     * Opened in initLoginConfig; every read and write of saved tokens goes through it.
     */
    private static SharedPreferences sharedPreferences;

    /**
     * Initialization-on-demand holder: the JVM creates INSTANCE once, when getInstance first loads
     * this class.
     */
    private static class Holder {
        private static final LoginSDKHelper INSTANCE = new LoginSDKHelper();
    }

    public static LoginSDKHelper getInstance() {
        return Holder.INSTANCE;
    }

    ///////////////////////////////////////////////////////////////
    // activity
    ///////////////////////////////////////////////////////////////
    public static Cocos2dxActivity getActivity() {
        return activity;
    }

    public static void setActivity(Cocos2dxActivity activity) {
        LoginSDKHelper.activity = activity;
    }

    ///////////////////////////////////////////////////////////////
    // login
    ///////////////////////////////////////////////////////////////
    public static void login(String loginType, String successCallback, String failureCallback) {
        LogUtils.d("[LoginSDKHelper] login() - loginType: " + loginType);
        LogUtils.d("[LoginSDKHelper] login() - successCallback: " + successCallback);
        LogUtils.d("[LoginSDKHelper] login() - failureCallback: " + failureCallback);
        curLoginType = loginType;
        // Only "tyGuest" and "facebook" start a request; any other type just records curLoginType
        // and the callback names. A token saved under type + "_token" is tried first, otherwise a
        // fresh identity is fetched from the channel.
        if (loginType.equals("tyGuest")) {
            String token = sharedPreferences.getString("tyGuest_token", "");
            if (TextUtils.isEmpty(token)) {
                // get token by tyGuest login
                getInstance().loginByChannel("tyGuest");
            }else {
                // log in with the stored token
                TokenInfo info = new TokenInfo(token, "tyGuest", false);
                getInstance().loginByToken(info, "tyGuest");
            }
        }else if(loginType.equals("facebook")) {
            String token = sharedPreferences.getString("facebook_token", "");
            if (TextUtils.isEmpty(token)) {
                // get token by login facebook
                getInstance().loginByChannel("facebook");
            }else {
                // get token by facebook token
                TokenInfo info = new TokenInfo(token, "facebook", false);
                getInstance().loginByToken(info, "facebook");
            }
        }
        
        // The response callbacks read these fields when the result arrives, so a second login call
        // replaces the names an earlier pending request will report to.
        loginSuccessCallback = successCallback;
        loginFailureCallback = failureCallback;
    }

    /**
     * Reports which saved token would be reused, with facebook taking precedence: both tokens
     * stored gives "facebook", only the guest token gives "tyGuest", neither gives "none". The
     * "facebook_token_bind" entry written by bindFB is not consulted.
     */
    public static String isHaveLoginToken() {
        String tyGuestTk = sharedPreferences.getString("tyGuest_token", "");
        String facebookTk = sharedPreferences.getString("facebook_token", "");
        if(! TextUtils.isEmpty(facebookTk)) {
            return "facebook";
        }
        if (! TextUtils.isEmpty(tyGuestTk)) {
            return "tyGuest";
        }
        return "none";
    }

    ///////////////////////////////////////////////////////////////
    // login config
    ///////////////////////////////////////////////////////////////
    public void initLoginConfig() {
        // Writes the app id, client id, login server and log switches into the shared AloneSdk
        // config, then opens the token preferences; getActivity must already be set for the last
        // line to reach an application context.
        AloneConfig configs = AloneSdk.getConfigs();
        configs.setAppId("YOUR_APP_ID");
        // Specify the login type
        configs.setClientId("YOUR_CLIENT_ID");
        // Specify request URL
        configs.setServer("https://login-server.example/");
        LogUtils.d("[LoginSDKHelper] 11https://login-server.example/");
        configs.setLogEnable(false);
        configs.setBiLogEnable(true);
        configs.setBiLogServer("https://bilog-server.example/");

        sharedPreferences = getActivity().getApplicationContext().getSharedPreferences(LOGIN_IDENTITY, Context.MODE_PRIVATE);
    }

    /**
     * Points the AloneSdk config at the same login server address that initLoginConfig sets.
     */
    public void updateServer() {
        LogUtils.d("[LoginSDKHelper] 22https://login-server.example/");
        AloneSdk.getConfigs().updateServer("https://login-server.example/");
    }

    ///////////////////////////////////////////////////////////////
    // get token by channel ( tyGuest / facebook )
    ///////////////////////////////////////////////////////////////
    private void loginByChannel(final String channel) {
        LogUtils.d("[LoginSDKHelper] loginByChannel start channel: "  + channel);
        // getIdentity is asynchronous. Success requires status 0 and response code 3, and passes
        // the identity on to loginByIdentity. Any other result goes straight to
        // loginFailureCallback with the response message and code, without the tracking event or
        // token clearing done by loginFailCallback.
        AloneSdk.getAloneApi().getIdentity(channel, null, new Callback<IdentityInfo>() {
            @Override
            public void call(int status, Response<IdentityInfo> response) {
                if (status == 0 && response.code == 3) {
                    LogUtils.d("[LoginSDKHelper] getIdentity success: "  + channel);
                    IdentityInfo info = response.data;
                    loginByIdentity(info, channel);
                }else {
                    LogUtils.d("[LoginSDKHelper] getIdentity failure: "  + channel + " " + response.msg);
                    // callback to cocos js - loginFailureCallback
                    if (! TextUtils.isEmpty(loginFailureCallback)) {
                        // errCode is sent as a string, not a number, here and in every other error
                        // report of this class.
                        Map<String, String> retMap = new HashMap<>();
                        retMap.put("errMsg", response.msg);
                        retMap.put("errCode", String.valueOf(response.code));
                        JSONObject jsonObject = new JSONObject(retMap);
                        String jsonString = jsonObject.toString();
                        Utils.callJSMethod(getActivity(), loginFailureCallback, jsonString);
                    }
                }
            }
        });
    }

    /**
     * Saves token under key type; callers pass keys such as channel + "_token", and an empty token
     * is how a saved login is cleared. apply updates the in-memory preferences at once and writes
     * to disk in the background.
     */
    private void storeIdentity(String token, String type) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(type, token);
        editor.apply();
    }

    ///////////////////////////////////////////////////////////////
    // get userID / nickname by identity
    ///////////////////////////////////////////////////////////////
    private void loginByIdentity(IdentityInfo identityInfo, final String channel) {
        LogUtils.d("[LoginSDKHelper] loginByIdentity start channel: "  + channel);
        AloneSdk.getAloneApi().loginByIdentity(identityInfo, new Callback<LoginInfo>() {
            @Override
            public void call(int status, Response<LoginInfo> response) {
                // Identity login succeeds only on status 0 with code 0. A failure sends a
                // "login_fail" tracking event whose err_msg is JSON-quoted, then reports through
                // loginFailCallback.
                if (status == 0 && response.code == 0) {
                    LogUtils.d("[LoginSDKHelper] loginByIdentity success");
                    // callback the result of UID and other user information to Cocos JS
                    loginSuccessCallback(response, channel);
                }else {
                    LogUtils.d("[LoginSDKHelper] loginByIdentity failure: " + response.msg);
                    GASDKHelper.trackEvent("login", "login_fail", "{\"scene\":\"login\",\"err_msg\":" + JSONObject.quote(response.msg) + ",\"err_code\":"+response.code+"}");
                    loginFailCallback("Login failed", response.code);
                }
            }
        });
    }

    /**
     * Reuses a token saved by an earlier success; on failure loginFailCallback empties that token,
     * so the next login for the channel falls back to loginByChannel.
     */
    private void loginByToken(TokenInfo tokenInfo, final String channel) {
        LogUtils.d("[LoginSDKHelper] loginByToken start channel: "  + channel);
        AloneSdk.getAloneApi().loginByToken(tokenInfo, new Callback<LoginInfo>() {
            @Override
            public void call(int status, Response<LoginInfo> response) {
                if (status == 0 && response.code == 0) {
                    LogUtils.d("[LoginSDKHelper] loginByToken success");
                    // callback the result of UID and other user information to Cocos JS
                    loginSuccessCallback(response, channel);
                }else {
                    LogUtils.d("[LoginSDKHelper] loginByToken failure: " + response.msg);
                    GASDKHelper.trackEvent("login", "login_fail", "{\"scene\":\"login\",\"err_msg\":" + JSONObject.quote(response.msg) + ",\"err_code\":"+response.code+"}");
                    loginFailCallback("Login failed", response.code);
                }
            }
        });
    }

    /**
     * Shared success path for identity and token logins: saves the token, reads server and
     * channel-profile fields from the raw JSON, hands the user id to other helpers, starts the
     * remote-config fetch and finally reports a flat JSON map to loginSuccessCallback.
     */
    private void loginSuccessCallback(Response<LoginInfo> response, String channel) {
        LogUtils.d("[LoginSDKHelper] loginSuccessCallback channel: " + channel);
        LoginInfo loginInfo = response.data;
        String originalString = loginInfo.originalJson;
        LogUtils.d("[LoginSDKHelper] loginSuccessCallback originalString received");
        // For example channel "facebook" saves under "facebook_token", the key login checks on its
        // next call.
        storeIdentity(loginInfo.token, channel + "_token");
        String ip = null;
        String wsport = null;
        String port = null;
        String channel_userName = null;
        String channel_purl = null;
        try {
            JSONObject jsonObject = new JSONObject(originalString);
            //ip/wsport/port/channel_userName/channel_purl
            ip = jsonObject.optJSONObject("result").optJSONObject("tcpsrv").optString("ip");
            wsport = jsonObject.optJSONObject("result").optJSONObject("tcpsrv").optString("wsport");
            port = jsonObject.optJSONObject("result").optJSONObject("tcpsrv").optString("port");
            channel_userName = jsonObject.optJSONObject("result").optJSONObject("channel_userInfo").optString("channel_userName");
            channel_purl = jsonObject.optJSONObject("result").optJSONObject("channel_userInfo").optString("channel_purl");
        } catch (JSONException e) {
            e.printStackTrace();
            // Only a failed parse of the raw JSON lands here. The token just saved is cleared
            // again by loginFailCallback for curLoginType (the same channel on paths started by
            // login), code -7 is reported, and no helper receives the user id.
            loginFailCallback("fail to convert to JSON", -7);
            return;
        }

        //login succes notify sdks set user id
        this.userId = loginInfo.userId;
		AIHelpSDKHelper.getInstance().updateUserInfo(userId);
        GASDKHelper.getInstance().setUserID(userId);
        GAPushSDKHelper.getInstance().setUserId(userId);
        UtilsAppsflyer.getInstance().setUserID(userId);
        // The tracking event that follows builds its JSON by hand around getAFID, after
        // UtilsAppsflyer has been given the user id.
        CrashReport.setUserId(userId);
        //ensure get afid
        GASDKHelper.trackEvent("login", "af_report", "{\"af_device_id\":\""+UtilsAppsflyer.getInstance().getAFID()+"\"}");

        // This block catches every Exception, so a failure here never stops the success report
        // below. If parsing throws before the assignment, jwttoken keeps its previous value.
        try {
            JSONObject loginRes  = new JSONObject(loginInfo.originalJson);
            this.jwttoken = loginRes.optJSONObject("result").optString("jwttoken");
            ABTestHelper.getInstance().setUserId(userId, jwttoken);
            // The completion callback does nothing, so the success report does not wait for the
            // remote config.
            ABTestHelper.getInstance().fetchRemoteConfig(new ABTestHelper.Callback(){
                @Override
                public void onCompleteToDo() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // callback to cocos js - loginSuccessCallback
        if (! TextUtils.isEmpty(loginSuccessCallback)) {
            // All values are sent as strings, merged from the parsed JSON fields above and the
            // LoginInfo fields.
            Map<String, String> retMap = new HashMap<>();
            retMap.put("ip", ip);
            retMap.put("wsport", wsport);
            retMap.put("port", port);
            retMap.put("channelUserName", channel_userName);
            retMap.put("channelPurl", channel_purl);
            retMap.put("userId", loginInfo.userId);
            retMap.put("avatar", loginInfo.avatar);
            retMap.put("userName", loginInfo.userName);
            retMap.put("changePwdCount", loginInfo.changePwdCount);
            retMap.put("userEmail", loginInfo.userEmail);
            retMap.put("connectTimeOut", loginInfo.connectTimeOut);
            retMap.put("mobile", loginInfo.mobile);
            retMap.put("log_report", loginInfo.log_report);
            retMap.put("exception_report", loginInfo.exception_report);
            retMap.put("userType", loginInfo.userType);
            retMap.put("token", loginInfo.token);
            retMap.put("jwtToken", jwttoken);
            retMap.put("authorCode", loginInfo.authorCode);
            retMap.put("heartBeat", loginInfo.heartBeat);
            retMap.put("appId", loginInfo.appId);
            retMap.put("userPwd", loginInfo.userPwd);
            retMap.put("isCreate", loginInfo.isCreate);
            retMap.put("snsId", loginInfo.snsId);
            retMap.put("snsName", loginInfo.snsName);
            retMap.put("snsPic", loginInfo.snsPic);
            // A guest login is reported as "facebook" once a bind token is saved or the snsId
            // contains "fb". For example a tyGuest login after a successful bindFB sends loginType
            // "facebook", while its token stays under "tyGuest_token".
            String loginType = curLoginType;
            if (curLoginType.equals("tyGuest")) {
                String facebookTk = sharedPreferences.getString("facebook_token_bind", "");

                if (! TextUtils.isEmpty(facebookTk) ||
                        (! TextUtils.isEmpty(loginInfo.snsId) && loginInfo.snsId.contains("fb")) ) {

                    loginType = "facebook";
                }
            }
            retMap.put("loginType", loginType);
            JSONObject jsonObject = new JSONObject(retMap);
            String jsonString = jsonObject.toString();
            Utils.callJSMethod(getActivity(), loginSuccessCallback, jsonString);
        }
    }

    /**
     * Reports msg and code to loginFailureCallback, then empties the saved token for curLoginType
     * so the next login fetches a fresh identity instead of retrying it. Types other than
     * "tyGuest" and "facebook" clear nothing.
     */
    private void loginFailCallback(String msg, int code) {
        // callback to cocos js - loginFailureCallback
        if (! TextUtils.isEmpty(loginFailureCallback)) {
            Map<String, String> retMap = new HashMap<>();
            retMap.put("errMsg", msg);
            retMap.put("errCode", String.valueOf(code));
            JSONObject jsonObject = new JSONObject(retMap);
            String jsonString = jsonObject.toString();
            Utils.callJSMethod(getActivity(), loginFailureCallback, jsonString);
        }

        if (curLoginType.equals("facebook")) {
            getInstance().storeIdentity("", "facebook_token");
        }
        if (curLoginType.equals("tyGuest")) {
            getInstance().storeIdentity("", "tyGuest_token");
        }
    }

    /////////////////////////////////////////////////////////////////
    // bind FB
    /////////////////////////////////////////////////////////////////
    public static void bindFB(String successCallback, String failureCallback) {
        // Runs three asynchronous steps in order: getIdentity on the facebook channel (success
        // code 3), checkIdentity (success code 5), then bindSns with the logged-in userId (success
        // code 17). Each failure stops the chain and reports errMsg and errCode to
        // bindFailureCallback.
        bindSuccessCallback = successCallback;
        bindFailureCallback = failureCallback;

        // get identity
        AloneSdk.getAloneApi().getIdentity("facebook", null, new Callback<IdentityInfo>() {
            @Override
            public void call(int status, Response<IdentityInfo> response) {
                if (status == 0 && response.code == 3) {
                    LogUtils.d("[LoginSDKHelper] bindFB getIdentity success");
                    final IdentityInfo identityInfo = response.data;

                    // check identity
                    AloneSdk.getAloneApi().checkIdentity(identityInfo, new Callback<Boolean>() {
                        @Override
                        public void call(int status, Response<Boolean> response) {
                            if (status == 0 && response.code == 5) {
                                LogUtils.d("[LoginSDKHelper] bindFB checkIdentity success");
                                // Binding goes ahead only when checkIdentity returns false and a
                                // user id exists; otherwise it is reported as "already bind" with
                                // code -1, which also covers having no logged-in user.
                                if (response.data == false && !TextUtils.isEmpty(getInstance().getUserId())) {
                                    // bind snsId and uid
                                    AloneSdk.getAloneApi().bindSns(getInstance().getUserId(), identityInfo, new Callback<LoginInfo>() {
                                        @Override
                                        public void call(int status, Response<LoginInfo> response) {
                                            if (status == 0 && response.code == 17) {
                                                LogUtils.d("[LoginSDKHelper] bindFB bindSns success");
                                                // After a bind the session counts as facebook, so a
                                                // later logout or loginFailCallback clears
                                                // "facebook_token" rather than "tyGuest_token".
                                                curLoginType = "facebook";
                                                LoginInfo loginInfo = response.data;
                                                String token = loginInfo.token;
                                                // The bind token uses its own key, which
                                                // isHaveLoginToken and login do not read; only the
                                                // loginType choice in loginSuccessCallback looks at
                                                // it.
                                                getInstance().storeIdentity(token, "facebook_token_bind");

                                                // callback to cocos js - bindSuccessCallback
                                                if (! TextUtils.isEmpty(bindSuccessCallback)) {
                                                    Map<String, String> retMap = new HashMap<>();
                                                    retMap.put("userId", loginInfo.userId);
                                                    retMap.put("avatar", loginInfo.avatar);
                                                    retMap.put("userName", loginInfo.userName);
                                                    retMap.put("changePwdCount", loginInfo.changePwdCount);
                                                    retMap.put("userEmail", loginInfo.userEmail);
                                                    retMap.put("connectTimeOut", loginInfo.connectTimeOut);
                                                    retMap.put("mobile", loginInfo.mobile);
                                                    retMap.put("log_report", loginInfo.log_report);
                                                    retMap.put("exception_report", loginInfo.exception_report);
                                                    retMap.put("userType", loginInfo.userType);
                                                    retMap.put("token", loginInfo.token);
                                                    retMap.put("authorCode", loginInfo.authorCode);
                                                    retMap.put("heartBeat", loginInfo.heartBeat);
                                                    retMap.put("appId", loginInfo.appId);
                                                    retMap.put("userPwd", loginInfo.userPwd);
                                                    retMap.put("isCreate", loginInfo.isCreate);
                                                    retMap.put("snsId", loginInfo.snsId);
                                                    retMap.put("snsName", loginInfo.snsName);
                                                    retMap.put("snsPic", loginInfo.snsPic);
                                                    retMap.put("loginType", curLoginType);
                                                    // Profile fields come from the raw JSON; if it fails
                                                    // to parse, the report is still sent without
                                                    // channelUserName, channelPurl and sex. Unlike the
                                                    // login report, no ip, port or jwtToken fields are
                                                    // included.
                                                    try {
                                                        String originalString = loginInfo.originalJson;
                                                        LogUtils.d("[LoginSDKHelper] bindFB bindSns success");
                                                        JSONObject jsonObject = new JSONObject(originalString);

                                                        String channelUserName = jsonObject.optJSONObject("result").optJSONObject("channel_userInfo")
                                                                .optString("channel_userName");
                                                        String channelPurl = jsonObject.optJSONObject("result").optJSONObject("channel_userInfo")
                                                                .optString("channel_purl");
                                                        String sex = jsonObject.optJSONObject("result")
                                                                .optString("sex");
                                                        retMap.put("channelUserName", channelUserName);
                                                        retMap.put("channelPurl", channelPurl);
                                                        retMap.put("sex", sex);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }

                                                    JSONObject jsonObject = new JSONObject(retMap);
                                                    String jsonString = jsonObject.toString();
                                                    Utils.callJSMethod(getActivity(), bindSuccessCallback, jsonString);
                                                }
                                            }else {
                                                LogUtils.d("[LoginSDKHelper] bindFB bindSns failure: " + response.msg);
                                                // callback to cocos js - bindFailureCallback
                                                if (! TextUtils.isEmpty(bindFailureCallback)) {
                                                    Map<String, String> retMap = new HashMap<>();
                                                    retMap.put("errMsg", response.msg);
                                                    retMap.put("errCode", String.valueOf(response.code));
                                                    JSONObject jsonObject = new JSONObject(retMap);
                                                    String jsonString = jsonObject.toString();
                                                    Utils.callJSMethod(getActivity(), bindFailureCallback, jsonString);
                                                }
                                            }
                                        }
                                    });
                                }else {
                                    LogUtils.d("[LoginSDKHelper] bindFB checkIdentity failure: already bind");
                                    // callback to cocos js - bindFailureCallback
                                    if (! TextUtils.isEmpty(bindFailureCallback)) {
                                        Map<String, String> retMap = new HashMap<>();
                                        retMap.put("errMsg", "already bind");
                                        retMap.put("errCode", "-1");
                                        JSONObject jsonObject = new JSONObject(retMap);
                                        String jsonString = jsonObject.toString();
                                        Utils.callJSMethod(getActivity(), bindFailureCallback, jsonString);
                                    }
                                }
                            }else {
                                LogUtils.d("[LoginSDKHelper] bindFB checkIdentity failure: " + response.msg);
                                // callback to cocos js - bindFailureCallback
                                if (! TextUtils.isEmpty(bindFailureCallback)) {
                                    Map<String, String> retMap = new HashMap<>();
                                    retMap.put("errMsg", response.msg);
                                    retMap.put("errCode", String.valueOf(response.code));
                                    JSONObject jsonObject = new JSONObject(retMap);
                                    String jsonString = jsonObject.toString();
                                    Utils.callJSMethod(getActivity(), bindFailureCallback, jsonString);
                                }
                            }
                        }
                    });
                }else {
                    LogUtils.d("[LoginSDKHelper] bindFB getIdentity failure: " + response.msg);
                    // callback to cocos js - bindFailureCallback
                    if (! TextUtils.isEmpty(bindFailureCallback)) {
                        Map<String, String> retMap = new HashMap<>();
                        retMap.put("errMsg", response.msg);
                        retMap.put("errCode", String.valueOf(response.code));
                        JSONObject jsonObject = new JSONObject(retMap);
                        String jsonString = jsonObject.toString();
                        Utils.callJSMethod(getActivity(), bindFailureCallback, jsonString);
                    }
                }
            }
        });
    }

    /**
     * Clears the saved token for curLoginType; only the facebook channel is also logged out in
     * AloneSdk. The "facebook_token_bind" entry stays, so a later guest login can still report
     * loginType "facebook".
     */
    public static void logout() {
        if (curLoginType.equals("facebook")) {
            getInstance().storeIdentity("", "facebook_token");
            AloneSdk.getAloneApi().logoutAccount("facebook");
        }
        if (curLoginType.equals("tyGuest")) {
            getInstance().storeIdentity("", "tyGuest_token");
        }
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Last jwttoken read from a successful login response: null before one, and an empty string if
     * the response's result held no jwttoken.
     */
    public String getJwttoken(){return jwttoken;}

    /////////////////////////////////////////////////////////////////
    // activity life cycle
    /////////////////////////////////////////////////////////////////
    public void onCreate(Bundle savedInstanceState) {
        // Each lifecycle method forwards the matching event to the AloneSdk activity injector,
        // passing the activity from setActivity.
        AloneSdk.getActInjector().onCreate(getActivity(), savedInstanceState);
    }

    public void onStart() {
        AloneSdk.getActInjector().onStart(getActivity());
    }

    public void onResume() {
        AloneSdk.getActInjector().onResume(getActivity());
    }

    public void onPause() {
        AloneSdk.getActInjector().onPause(getActivity());
    }

    public void onDestroy() {
        AloneSdk.getActInjector().onDestroy(getActivity());
    }

    public void onRestart() {
        AloneSdk.getActInjector().onRestart(getActivity());
    }

    public void onStop() {
        AloneSdk.getActInjector().onStop(getActivity());
    }

    public void onResult(int requestCode, int resultCode, Intent intent) {
        AloneSdk.getActInjector().onResult(getActivity(), requestCode, resultCode, intent);
    }

    public void onNewIntent(Intent intent) {
        AloneSdk.getActInjector().onNewIntent(getActivity(), intent);
    }

    public void onBackPressed() {
        AloneSdk.getActInjector().onBackPressed(getActivity());
    }
}
