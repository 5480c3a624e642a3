/*
 * Tests ABTestHelper's remote config against a VendorServer loaded from /remoteconfig/config.json.
 * A fetch delivers three keys to the script side, and reading both keys of a group sends one
 * confirm report. A simulated process restart keeps the stored config and sends no new request.
 * Error codes come back for a missing user, no network, a fetch already running, a server failure
 * and a malformed URL, and ab.fetchRemoteConfig retries after about 20 s. newProcess empties the
 * SDK singletons' in-memory state by reflection while SharedPreferences stay. setUp also clears
 * the RC_CONTAINER preferences so each test starts with nothing stored.
 */
package com.test.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;

import com.alritra.remoteconfig.RemoteConfigAPI;
import com.alritra.remoteconfig.RemoteConfigManager;
import com.alritra.remoteconfig.data.ConfigCacheClient;
import com.alritra.remoteconfig.net.TransformUtil;

import loopback.VendorServer;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ABTestHelperTest {
    /**
     * A copy of the system properties before the server overwrites them; tearDown restores it.
     */
    private final Properties saved = (Properties) System.getProperties().clone();
    private final ABTestHelper ab = ABTestHelper.getInstance();
    private VendorServer server;
    private Path config;

    @Before
    public void setUp() throws Exception {
        config = Paths.get(getClass().getResource("/remoteconfig/config.json").toURI());
        server = startServer();
        newProcess();
        RuntimeEnvironment.getApplication().getSharedPreferences("RC_CONTAINER", 0).edit().clear().commit();
    }

    @After
    public void tearDown() {
        server.stop();
        System.setProperties(saved);
    }

    /**
     * Loads the config before starting the server and publishes its properties afterwards. Used
     * both in setUp and to bring the server back mid-test.
     */
    private VendorServer startServer() throws Exception {
        VendorServer s = new VendorServer();
        s.loadConfig(config);
        s.start();
        s.setProperties();
        return s;
    }

    /** Drops what the SDK's singletons hold in memory, as a new process would start; SharedPreferences stay. */
    private void newProcess() throws Exception {
        // Each field is found by its name in the SDK class; a null target reads a static field. A
        // renamed field makes getDeclaredField throw.
        clear(RemoteConfigAPI.class, null, "instanceMap");
        clear(ConfigCacheClient.class, ConfigCacheClient.getIns(), "configContainers");
        clear(TransformUtil.class, TransformUtil.getIns(), "confirmGroupIds");
        clear(TransformUtil.class, TransformUtil.getIns(), "isExecutings");
        RemoteConfigManager m = RemoteConfigManager.getIns();
        m.gasdkapi = null;
        m.userId = null;
        m.jwtToken = null;
        // A new Cocos2dxActivity and a fresh initABTest play the part of the restarted app after
        // its memory state is dropped.
        ab.setActivity(Robolectric.buildActivity(Cocos2dxActivity.class).setup().get());
        ab.initABTest();
    }

    /**
     * The field must hold a non-null Map or Collection: a Map is emptied as one, anything else is
     * cast to Collection, so another type throws ClassCastException.
     */
    private static void clear(Class<?> c, Object o, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        Object v = f.get(o);
        if (v instanceof Map) ((Map<?, ?>) v).clear(); else ((Collection<?>) v).clear();
    }

    /** Runs the main looper (where the SDK answers) until done, 5 s at most. */
    private static boolean until(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(20);
        }
    }

    /**
     * Starts at 1, a value the SDK does not give, and returns what the callback set before
     * fetchRemoteConfig returned. An answer that arrives later leaves 1.
     */
    private int fetchCode() {
        AtomicInteger code = new AtomicInteger(1);
        ab.getRemoteConfigSDK().fetchRemoteConfig((c, msg) -> code.set(c));
        return code.get();
    }

    @Test
    public void fetchedConfigReachesTheScriptConfirmsOnceAndSurvivesANewProcess() throws Exception {
        ab.setUserId("u1", "jwt-1");
        AtomicBoolean done = new AtomicBoolean();
        ab.fetchRemoteConfig(() -> done.set(true));
        assertTrue(until(done::get));
        assertTrue(ABTestHelper.getRobotResponseSwitch());
        assertFalse(ABTestHelper.getIsNewLudo());
        JSONObject all = new JSONObject(ABTestHelper.getAllKeys());
        assertEquals(3, all.length());
        assertEquals("true", all.getString("ai_response"));
        assertEquals("false", all.getString("new_ludo_popup"));
        assertEquals("50", all.getString("coin_bonus"));
        // The first request to the collector carries the user id set above.
        assertEquals("u1", new JSONObject(server.configRequests.get(0)).getString("userId"));

        // both keys of group exp_ludo were read: one confirm report, none on a read after it was accepted
        assertTrue(until(() -> server.batches.stream().anyMatch(b -> b.contains("ab_confirm_value_succ"))));
        assertEquals("false", ab.getRemoteConfigSDK().getString("new_ludo_popup"));
        // Leaves time for any further report to reach the server before checking that exactly one
        // confirm report was sent for group exp_ludo.
        Thread.sleep(300);
        assertEquals(1, server.configReports.size());
        JSONObject report = new JSONObject(server.configReports.get(0));
        assertEquals("exp_ludo", report.getString("group"));
        assertEquals("u1", report.getString("userId"));
        // -1 is the answer once a config is held. No request is sent, as the request count staying
        // at 1 shows after the restart below.
        assertEquals(-1, fetchCode());

        newProcess();
        ab.setUserId("u1", "jwt-1");
        assertEquals(new HashSet<>(Arrays.asList("ai_response", "new_ludo_popup", "coin_bonus")),
                ab.getRemoteConfigSDK().getAllKeys());
        assertEquals("50", ab.getRemoteConfigSDK().getString("coin_bonus"));
        assertEquals(-1, fetchCode());
        assertEquals(1, server.configRequests.size());
    }

    @Test
    public void refusalsAndServerDownIsRetriedAfter20s() throws Exception {
        // No user id has been set yet, which gives -3.
        assertEquals(-3, fetchCode());

        ab.setUserId("u2", "jwt-2");
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        ShadowConnectivityManager net = shadowOf(cm);
        // With no active network the fetch answers -4; the network is restored right after so
        // later steps can reach the server.
        net.setActiveNetworkInfo(null);
        assertEquals(-4, fetchCode());
        net.setActiveNetworkInfo(online);

        // server down: the first fetch fails with -5 (other error) after its retries; one asked meanwhile gets -2
        server.stop();
        AtomicInteger first = new AtomicInteger(1);
        ab.getRemoteConfigSDK().fetchRemoteConfig((c, msg) -> first.set(c));
        // Asked while the first fetch is still retrying against the stopped server, a second fetch
        // gets -2 at once.
        assertEquals(-2, fetchCode());
        assertTrue(until(() -> first.get() == -5));

        AtomicBoolean done = new AtomicBoolean();
        ab.fetchRemoteConfig(() -> done.set(true));
        // The helper's fetch fails and schedules a retry. The check waits until the main looper's
        // next task is at least 19 s away, a margin under the 20 s delay.
        assertTrue(until(() -> nextDelay() >= 19_000));
        assertFalse(done.get());

        server = startServer();
        // Advances the looper's clock by 20 s so the scheduled retry runs against the restarted
        // server. The retry sends user u2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertTrue(until(done::get));
        assertTrue(ABTestHelper.getRobotResponseSwitch());
        assertEquals("u2", new JSONObject(server.configRequests.get(0)).getString("userId"));
    }

    @Test
    public void aMalformedBaseUrlFailsWithMinus5() throws Exception {
        ab.setUserId("u3", "jwt-3");
        // A base URL without a scheme cannot be used and ends the fetch with -5.
        System.setProperty("ludo.url.remoteconfig", "127.0.0.1/api/ga/v1/feature");
        AtomicInteger code = new AtomicInteger(1);
        ab.getRemoteConfigSDK().fetchRemoteConfig((c, msg) -> code.set(c));
        assertTrue(until(() -> code.get() == -5));
    }

    /** Delay of the main looper's next scheduled task, in ms (-1 when none). */
    private static long nextDelay() {
        // The shadow gives the next task's time on the uptime clock, or zero when none is queued,
        // so the current uptime is subtracted to get a delay.
        Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
        return next.isZero() ? -1 : next.toMillis() - SystemClock.uptimeMillis();
    }
}
