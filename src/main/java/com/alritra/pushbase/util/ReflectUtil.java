/*
 * Finds the class names of push plug-ins in the application's manifest meta-data.
 */
package com.alritra.pushbase.util;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class ReflectUtil {

    /**
     * The application's meta-data entries whose value is this name the push plug-in classes.
     */
    public static final String PUSH_SDK = "growsdk.push.sdk";

    /**
     * @return the class names of the push plug-ins the manifest names
     */
    public static List<String> getClassName(Application application) throws PackageManager.NameNotFoundException {
        List<String> names = new ArrayList<>();
        // Reads the package's own meta-data; a NameNotFoundException from the package manager
        // propagates to the caller.
        Bundle metaData = application.getPackageManager()
                .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA).metaData;
        if (metaData != null) {
            // Each key whose value equals PUSH_SDK is collected, so an entry with key
            // com.alritra.growsdk.third.FirebaseSDK and that value yields the FirebaseSDK class
            // name. With no meta-data the list is empty, and the order follows the Bundle's key
            // set.
            for (String key : metaData.keySet()) {
                // metaData.get returns an Object, so equals matches only a string value; keys
                // holding numbers or booleans are skipped.
                if (PUSH_SDK.equals(metaData.get(key))) {
                    names.add(key);
                }
            }
        }
        return names;
    }
}
