/*
 * Runs the app once under Robolectric for a manual look, not as an assertion test. It starts the
 * local server, launches AppActivity, removes the cover, and waits for the first batch of
 * collected events, then prints what the collector received and shuts everything down.
 */
package com.test.ludo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.test.sdk.StartGameHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import loopback.VendorServer;

/** Starts the app under Robolectric (not part of the suite): mvn -B -q test -Dtest=LaunchApp */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void run() throws Exception {
        // Sends all Android log output, script calls included, to standard output.
        ShadowLog.stream = System.out;
        VendorServer server = new VendorServer();
        server.start();
        server.setProperties();
        try {
            ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class).setup();
            StartGameHelper.getDebugMode();
            StartGameHelper.deleteCover();
            // Idles the main looper and waits up to 100 rounds of 100 ms, about 10 s, for the
            // first batch to arrive.
            for (int i = 0; i < 100 && server.batches.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            System.out.println("collector received: " + server.batches);
            app.pause().stop().destroy();
        } finally {
            // Stops the server even when the launch throws. The system properties set above are
            // not restored here.
            server.stop();
        }
    }
}
