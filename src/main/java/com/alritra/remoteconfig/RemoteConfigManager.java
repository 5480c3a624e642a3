/*
 * Process-wide state shared by every RemoteConfigAPI instance: the user id and token, the
 * application context, the analytics tracker and the AB base URL, all reached through a lazily
 * built singleton. setAbBaseUrl and initGASdk keep only their first value, so the first project
 * configured decides both. Device details are read on first use and cached afterwards.
 */
package com.alritra.remoteconfig;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.calrivik.log.GASDK2InnerFactory;
import com.calrivik.log.builder.GAConfiguration;
import com.calrivik.log.ebarton.BaseUrl;
import com.calrivik.log.logapi.IGASDK;
import com.alritra.remoteconfig.data.ABBaseUrl;
import com.alritra.remoteconfig.utils.Utils;

import java.util.Locale;

public class RemoteConfigManager {
    private String country;//国家
    private String phoneMaker;//手机制造商
    private String phoneModel;//手机型号
    public IGASDK gasdkapi;
    public String userId;//用户唯一标识
    public String jwtToken;
    public Context applicationContext;
    private ABBaseUrl abBaseUrl;//AB的base

    /**
     * Holder class: the singleton is built on the first getIns call, and class initialization
     * makes that creation thread safe.
     */
    private static class Creator {
        private static final RemoteConfigManager REMOTE_CONFIG_MANAGER = new RemoteConfigManager();
    }

    public static RemoteConfigManager getIns() {
        return Creator.REMOTE_CONFIG_MANAGER;
    }

    /**
     * Reads abBaseUrl to pick the tracker's server, so setAbBaseUrl must run first. Any value
     * other than INTERNATIONAL, including null, selects INTERNAL. Project, client and game ids
     * come from string resources, while the sdk_ab_project_id common parameter comes from
     * settings.
     */
    public synchronized void initGASdk(Context context, RemoteConfigSettings settings) {
        if (null == gasdkapi) {
            gasdkapi = GASDK2InnerFactory.createGASDK(new GAConfiguration.Builder()
                    .withContext(context.getApplicationContext())
                    .withBaseUrl(abBaseUrl == ABBaseUrl.INTERNATIONAL ? BaseUrl.INTERNATIONAL : BaseUrl.INTERNAL)
                    .withProjectId(context.getString(R.string.sdk_c_projectid))
                    .withClientId(context.getString(R.string.sdk_c_clientid))
                    .withGameId(context.getString(R.string.sdk_c_gameId))
                    .withCommonParams("sdk_ab_track_id", Utils.getTrackId())
                    .withCommonParams("sdk_ab_project_id", settings.getProjectId())
                    .build());
        }
    }

    public synchronized void setAbBaseUrl(ABBaseUrl abBaseUrl) {
        if (null == this.abBaseUrl) {
            this.abBaseUrl = abBaseUrl;
        }
    }

    public ABBaseUrl getAbBaseUrl() {
        return abBaseUrl;
    }

    public String getCountry() {
        // An empty value is treated as unset, so an empty locale country is read again on every
        // call.
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        return country;
    }

    public String getPhoneMaker() {
        if (TextUtils.isEmpty(phoneMaker)) {
            phoneMaker = Build.MANUFACTURER;
        }
        return phoneMaker;
    }

    public String getPhoneModel() {
        if (TextUtils.isEmpty(phoneModel)) {
            phoneModel = Build.MODEL;
        }
        return phoneModel;
    }
}
