/*
 * Returned when no instance exists for a project id. Each fetch overload reports CODE_OTHER_FAILED
 * with the message "RemoteConfigEmptyAPI" to a non-null callback. getString returns an empty
 * string, getAllKeys returns a new empty set, and setUserId does nothing.
 */
package com.alritra.remoteconfig;

import com.alritra.remoteconfig.net.SdkCallback;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class RemoteConfigEmptyAPI implements IRemoteConfigSDK {

    @Override
    public void fetchRemoteConfig(SdkCallback.Fetch fetch) {
        // A null callback is allowed and is simply skipped.
        if (null != fetch) {
            fetch.onComplete(Constant.CODE_OTHER_FAILED, "RemoteConfigEmptyAPI");
        }

    }

    @Override
    public void fetchRemoteConfig(SdkCallback.Fetch fetch, HashMap<String, String> params) {
        if (null != fetch) {
            fetch.onComplete(Constant.CODE_OTHER_FAILED, "RemoteConfigEmptyAPI");
        }
    }

    @Override
    public void fetchRemoteConfig(long interval, SdkCallback.Fetch callback) {
        if (null != callback) {
            callback.onComplete(Constant.CODE_OTHER_FAILED, "RemoteConfigEmptyAPI");
        }
    }

    @Override
    public void fetchRemoteConfig(long interval, SdkCallback.Fetch callback, HashMap<String, String> params) {
        if (null != callback) {
            callback.onComplete(Constant.CODE_OTHER_FAILED, "RemoteConfigEmptyAPI");
        }
    }

    @Override
    public void setUserId(String userId, String jwtToken) {

    }

    @Override
    public String getString(String key) {
        return "";
    }

    @Override
    public Set<String> getAllKeys() {
        return new HashSet<>();
    }
}
