/*
 * Sends each analytics event from one singleton to AppsFlyer, a GA SDK built by GASDKFactory, and
 * Firebase Analytics. Events arrive through track, which decodes the payload first, or through
 * trackEvent directly. trackEvent turns the JSON param into key/value pairs, adds the app version
 * and current track id, maps the type string to an EventType, and logs to GA and then Firebase.
 * initGASDK and setActivity must run before trackEvent, because it reads the GA instance and the
 * activity's package info.
 */
package com.test.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.calrivik.log.GASDKFactory;
import com.calrivik.log.builder.GAConfiguration;
import com.calrivik.log.builder.ParamsBuilder;
import com.calrivik.log.ebarton.BaseUrl;
import com.calrivik.log.ebarton.EventType;
import com.calrivik.log.logapi.IGASDK;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.test.appsflyer.UtilsAppsflyer;

import java.util.Iterator;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

public class GASDKHelper {

    private IGASDK gaInstance;

    /**
     * Guards appOpenReport; it lives only in memory, so it resets when the process restarts.
     */
    private boolean isReportAppOpen = false;

    private GASDKHelper() {

    }

    private static class Holder {
        private static final GASDKHelper INSTANCE = new GASDKHelper();
    }

    public static GASDKHelper getInstance() {
        return GASDKHelper.Holder.INSTANCE;
    }

    private Cocos2dxActivity activity;

    public Cocos2dxActivity getActivity() {
        return activity;
    }

    public void setActivity(Cocos2dxActivity activity) {
        this.activity = activity;
    }

    private FirebaseAnalytics mFirebaseAnalytics;

    public FirebaseAnalytics getFirebaseAnalytics() {
        // Created lazily from the activity on first use, so setActivity must have run.
        if (mFirebaseAnalytics == null) {
            setFirebaseAnalytics(FirebaseAnalytics.getInstance(getActivity()));
        }
        return mFirebaseAnalytics;
    }

    public void setFirebaseAnalytics(FirebaseAnalytics firebaseAnalytics) {
        this.mFirebaseAnalytics = firebaseAnalytics;
    }

    public void createTrackId() {
        // A millisecond timestamp as text, e.g. "1234567890123"; it stays null until this is
        // called and is attached to every tracked event.
        track_id = String.valueOf(System.currentTimeMillis());
    }

    private String track_id;

    public String getTrackId() {
        return track_id;
    }

    public void initGASDK(Context context) {
        gaInstance = GASDKFactory.createGASDK(new GAConfiguration.Builder()
                .withContext(context)
                .withGameId("YOUR_GAME_ID")
                .withClientId("YOUR_CLIENT_ID")
                .withBaseUrl(BaseUrl.INTERNATIONAL)
                .withProjectId("YOUR_PROJECT_ID")
                .build());
        LogUtils.d("[GASDKHelper] GA INIT CALLED" + gaInstance.toString());
    }

    public void setUserID(String userId) {

        // The GA id is set only once initGASDK has run, but Firebase always gets it.
        if (gaInstance != null) {
            gaInstance.setUserId(userId);
        }
        getFirebaseAnalytics().setUserId(userId);
    }



    public void appOpenReport(){

       if (!isReportAppOpen){
           isReportAppOpen = true;
           // The payload is already plain JSON, so this skips track's decoding step.
           trackEvent("login", "app_open", "{\"scene\":\"login\"}");
       }

    }

    public static void track(String eventType, String eventId, String param) {
        LogUtils.d("[GASDKHelper] track: " + eventType + " " + eventId + " " + param);
        EditBoxHelper.getInstance().decode(param, new EditBoxHelper.Base64Decode() {
            @Override
            public void onDecodeCallback(String decodeStr) {
                // Each backslash in the decoded text becomes a double quote, e.g.
                // {\scene\:\login\} turns into {"scene":"login"}, which trackEvent can then parse.
                trackEvent(eventType, eventId, decodeStr.replace("\\", "\""));
            }
        });
    }

    public static void trackEvent(String eventType, String eventId, String param) {
        LogUtils.d("[GASDKHelper] trackEvent: " + eventType + " " + eventId + " " + param);

        // appsflyer
        if (UtilsAppsflyer.getInstance() != null){
            // AppsFlyer gets the raw param before any parsing, so it still receives events whose
            // param is not valid JSON.
            UtilsAppsflyer.getInstance().trackEvent(eventId, param);
        }

        try {
            JSONObject jsonObject = new JSONObject(param);
            ParamsBuilder paramsBuilder = ParamsBuilder.newInstance();
            Bundle params = new Bundle();
            String key, value;
            Iterator<String> it = jsonObject.keys();

            while (it.hasNext()) {
                key = it.next();
                // getString coerces non-string values, so {"level":5} is sent as "5".
                value = jsonObject.getString(key);
                LogUtils.d("[GASDKHelper] in while: " + key + ", " + value);
                paramsBuilder.append(key, value);
                params.putString(key, value);
            }

            PackageManager manager = GASDKHelper.getInstance().getActivity().getPackageManager();
            String packageName = GASDKHelper.getInstance().getActivity().getPackageName();
            PackageInfo info = manager.getPackageInfo(packageName, 0);

            paramsBuilder.append("appversion_code", info.versionCode + "");
            paramsBuilder.append("appversion", info.versionName);
            paramsBuilder.append("track_id", GASDKHelper.getInstance().getTrackId());

            // Unknown types fall back to TRACK, e.g. "ad" maps to TRACK; the case labels must
            // match the incoming strings exactly.
            EventType gaEventType;
            switch (eventType) {
                case "game":
                    gaEventType = EventType.GAME;
                    break;
                case "coin":
                    gaEventType = EventType.COIN;
                    break;
                case "login":
                    gaEventType = EventType.LOGIN;
                    break;
                case "pay":
                    gaEventType = EventType.PAY;
                    break;
                case "push":
                    gaEventType = EventType.PUSH;
                    break;
                case "preformance":
                    gaEventType = EventType.PREFORMANCE;
                    break;
                default:
                    gaEventType = EventType.TRACK;
                    break;
            }
            // GA is logged before Firebase, so an exception here, such as from a null GA instance,
            // skips the Firebase event as well.
            GASDKHelper.getInstance().gaInstance.track(gaEventType, eventId, paramsBuilder);

            params.putString("appversion_code", info.versionCode + "");
            params.putString("appversion", info.versionName);
            params.putString("track_id", GASDKHelper.getInstance().getTrackId());
            params.putString("event_type", gaEventType.getEventType());

            GASDKHelper.getInstance().getFirebaseAnalytics().logEvent(eventId, params);

        } catch (Exception e) {
            // Invalid JSON, a missing package or a missing instance is printed here, and the event
            // is then dropped for both GA and Firebase.
            e.printStackTrace();
        }
    }

}
