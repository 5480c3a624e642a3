/*
 * Singleton that forwards the user id, the AppsFlyer id lookup and events to AppsFlyerLib, using
 * the activity held by GASDKHelper as its context.
 */
package com.test.appsflyer;

import com.appsflyer.AppsFlyerLib;
import com.test.sdk.GASDKHelper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** The game's AppsFlyer calls, made with the activity the GA helper holds. */
public class UtilsAppsflyer {
    private static final UtilsAppsflyer INSTANCE = new UtilsAppsflyer();

    public static UtilsAppsflyer getInstance() {
        return INSTANCE;
    }

    public void setUserID(String userId) {
        AppsFlyerLib.getInstance().setCustomerUserId(userId);
    }

    public String getAFID() {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(GASDKHelper.getInstance().getActivity());
    }

    /**
     * Turns a JSON object string into event values, one entry per top-level key carrying its
     * parsed value, then logs the event under eventId.
     */
    public void trackEvent(String eventId, String jsonParam) {
        Map<String, Object> values = new HashMap<>();
        try {
            JSONObject json = new JSONObject(jsonParam);
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String key = it.next();
                values.put(key, json.get(key));
            }
        } catch (Exception e) {
            // If jsonParam does not parse as a JSON object, including when it is null, the raw
            // text is sent under the single key param; for example, abc gives param=abc.
            values.put("param", jsonParam);
        }
        AppsFlyerLib.getInstance().logEvent(GASDKHelper.getInstance().getActivity(), eventId, values);
    }
}
