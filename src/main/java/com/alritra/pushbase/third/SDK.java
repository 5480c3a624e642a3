/*
 * Plug-in entry point that receives the Application at start-up.
 */
package com.alritra.pushbase.third;

import android.app.Application;

/**
 * A push plug-in named in the manifest; SDKManager creates it by reflection when the application starts.
 */
public interface SDK {

    void onApplicationCreate(Application application);
}
