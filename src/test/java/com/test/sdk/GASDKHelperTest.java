/*
 * Runs the analytics helper against a local collector (VendorServer) and the Firebase and
 * AppsFlyer objects it reports to, and checks what each of them receives. setUp starts the
 * collector and sets its system properties, then resets the shared singleton's activity, Firebase
 * instance, AppsFlyer event list and track id, so each test begins with empty recorders. Events go
 * in through the static trackEvent and track calls. Delivery to the collector is asynchronous, so
 * tests send a last marker event and poll with collected until it arrives. The failure tests swap
 * the analytics URL properties for an unresolvable address and read the cache count from
 * DbAdapter.
 */
package com.test.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;
import com.calrivik.log.adapter.DbAdapter;
import com.google.firebase.analytics.FirebaseAnalytics;

import loopback.VendorServer;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class GASDKHelperTest {
    /**
     * A copy of the system properties, taken when the test object is built; tearDown restores it
     * so that properties set by setProperties or by a test do not reach the next test.
     */
    private final Properties saved = (Properties) System.getProperties().clone();
    /**
     * The collector; its batches list holds each request body, a JSON array of events. The last
     * test replaces it with a new one on the same port.
     */
    private VendorServer server = new VendorServer();
    /**
     * A process-wide singleton, so state from earlier tests persists unless setUp or a test resets
     * it.
     */
    private GASDKHelper ga = GASDKHelper.getInstance();
    /**
     * The Firebase object the helper holds after setUp; tests read the user id and the events
     * recorded on it.
     */
    private FirebaseAnalytics firebase;

    @Before
    public void setUp() throws Exception {
        server.start();
        server.setProperties();
        Cocos2dxActivity activity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
        ga.setActivity(activity);
        // Cleared and then read back; invalidJsonReachesOnlyAppsFlyer expects exactly one Firebase
        // event, so the object read here must not carry events from an earlier test.
        ga.setFirebaseAnalytics(null);
        firebase = ga.getFirebaseAnalytics();
        // Emptied so that AppsFlyer event indexes count from this test's first event, as the
        // get(0) and get(1) assertions assume.
        AppsFlyerLib.getInstance().events.clear();
        ga.initGASDK(activity);
        // Made before any event is sent, since scriptEventsReachCollectorFirebaseAndAppsFlyer
        // expects getTrackId() in each event's track_id.
        ga.createTrackId();
    }

    @After
    public void tearDown() {
        server.stop();
        System.setProperties(saved);
    }

    /** Every event the collector received, once one named {@code last} is among them (5 s at most). */
    private List<JSONObject> collected(String last) throws Exception {
        // Each pass re-parses every batch from the start, so the list is all events in arrival
        // order: batches [a] and [b, c] give a, b, c. After 5 s it returns what it has, and a
        // missing event then fails at the assertion that looks it up.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            List<JSONObject> got = new ArrayList<>();
            for (String batch : server.batches) {
                JSONArray a = new JSONArray(batch);
                for (int i = 0; i < a.length(); i++) got.add(a.getJSONObject(i));
            }
            if (got.stream().anyMatch(e -> last.equals(e.optString("event_name"))) || System.currentTimeMillis() > end) {
                return got;
            }
            Thread.sleep(20);
        }
    }

    /**
     * The first event with that name, or null when none arrived; invalidJsonReachesOnlyAppsFlyer
     * asserts that null.
     */
    private static JSONObject named(List<JSONObject> events, String name) {
        return events.stream().filter(e -> name.equals(e.optString("event_name"))).findFirst().orElse(null);
    }

    @Test
    public void scriptEventsReachCollectorFirebaseAndAppsFlyer() throws Exception {
        // Set before the events so that both carry user_id u7 and Firebase records it.
        ga.setUserID("u7");
        GASDKHelper.trackEvent("game", "round_end", "{\"seat\":\"2\"}");
        // Base64 of {\a\:\b\}, with backslashes where JSON has quotes; the test expects params a =
        // b, so track must decode it and turn the backslashes back into quotes.
        String param = Base64.getEncoder().encodeToString("{\\a\\:\\b\\}".getBytes(StandardCharsets.UTF_8));
        GASDKHelper.track("coin", "buy", param);

        // Waits for buy, the last event sent, and takes it that round_end, sent earlier, is
        // already in.
        List<JSONObject> events = collected("buy");
        JSONObject round = named(events, "round_end");
        assertEquals("game", round.getString("event_type"));
        assertEquals("u7", round.getString("user_id"));
        JSONObject p = round.getJSONObject("params");
        assertEquals("2", p.getString("seat"));
        // appversion and track_id are not in the given JSON; the test expects the helper to add
        // them to the params.
        assertEquals("1.0.0", p.getString("appversion"));
        assertEquals(ga.getTrackId(), p.getString("track_id"));
        JSONObject buy = named(events, "buy");
        assertEquals("coin", buy.getString("event_type"));
        assertEquals("b", buy.getJSONObject("params").getString("a"));

        // Firebase gets the user id, and the event with event_type copied into its params next to
        // the script's own keys.
        assertEquals("u7", firebase.userId);
        assertEquals("round_end", firebase.events.get(0).name);
        assertEquals("game", firebase.events.get(0).params.getString("event_type"));
        assertEquals("2", firebase.events.get(0).params.getString("seat"));
        // Index 1 because the list was emptied in setUp and round_end took index 0.
        assertEquals("buy", AppsFlyerLib.getInstance().events.get(1).name);
        assertEquals("b", AppsFlyerLib.getInstance().events.get(1).values.get("a"));
    }

    @Test
    public void appOpenIsReportedOnce() throws Exception {
        // The once-only flag lives on the singleton, so an earlier test may have set it; resetting
        // it by reflection lets this test see the first report.
        Field flag = GASDKHelper.class.getDeclaredField("isReportAppOpen");
        flag.setAccessible(true);
        flag.setBoolean(ga, false);
        ga.appOpenReport();
        ga.appOpenReport();
        // The marker follows both reports, so the test takes it that once the marker has arrived,
        // a second app_open would have arrived too.
        GASDKHelper.trackEvent("game", "marker", "{}");
        List<JSONObject> events = collected("marker");
        assertEquals(1, events.stream().filter(e -> "app_open".equals(e.optString("event_name"))).count());
        assertEquals("login", named(events, "app_open").getString("event_type"));
    }

    @Test
    public void invalidJsonReachesOnlyAppsFlyer() throws Exception {
        // Not valid JSON: the collector must not get it, AppsFlyer gets it with the raw text under
        // param, and Firebase's one event is the marker.
        GASDKHelper.trackEvent("game", "bad", "{not json");
        GASDKHelper.trackEvent("game", "marker", "{}");
        assertNull(named(collected("marker"), "bad"));
        assertEquals("bad", AppsFlyerLib.getInstance().events.get(0).name);
        assertEquals("{not json", AppsFlyerLib.getInstance().events.get(0).values.get("param"));
        assertEquals(1, firebase.events.size());
    }

    @Test
    public void eventTypesMapToTheirNamesAndTheRestToTrack() throws Exception {
        // login, pay, push and preformance keep their type; any other type, here performance, is
        // expected as track.
        String[] types = {"login", "pay", "push", "preformance", "performance"};
        for (String t : types) GASDKHelper.trackEvent(t, "ev_" + t, "{}");
        List<JSONObject> events = collected("ev_performance");
        String[] expected = {"login", "pay", "push", "preformance", "track"};
        for (int i = 0; i < types.length; i++) {
            assertEquals(expected[i], named(events, "ev_" + types[i]).getString("event_type"));
        }
    }

    /** An address whose lookup fails here without any network: the interface it names does not exist. */
    private static final String UNKNOWN_HOST = "//[fe80::1%nosuchif]/";

    /**
     * Polls the log tag for a line starting with Connection error for up to 5 s; it does not fail
     * on timeout, and the assertions after it do.
     */
    private void awaitConnectionError() throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (ShadowLog.getLogsForTag("GA.AnalyticsMessages").stream().noneMatch(l -> l.msg.startsWith("Connection error"))
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    @Test
    public void aBatchTheFallbackAddressTookIsNotSentAgain() throws Exception {
        // The primary address cannot be resolved, so the batch can only reach the collector
        // through the fallback.
        System.setProperty("ludo.url.analytics", "http:" + UNKNOWN_HOST);
        System.setProperty("ludo.url.analytics.fallback", server.url() + "/api/bilog5/ga");
        GASDKHelper.trackEvent("game", "first", "{}");
        // Waits for first to arrive before queuing second, so the count below shows whether the
        // next send repeats it.
        collected("first");
        GASDKHelper.trackEvent("game", "second", "{}");
        List<JSONObject> events = collected("second");
        assertEquals(1, events.stream().filter(e -> "first".equals(e.optString("event_name"))).count());
    }

    @Test
    public void anHttpsAddressIsNotRetriedInCleartext() throws Exception {
        // An https primary with an http fallback: the test expects no retry on the fallback, so
        // the collector gets nothing and the event stays in the cache.
        System.setProperty("ludo.url.analytics", "https:" + UNKNOWN_HOST);
        System.setProperty("ludo.url.analytics.fallback", server.url() + "/api/bilog5/ga");
        GASDKHelper.trackEvent("game", "private", "{}");
        awaitConnectionError();
        assertTrue(server.batches.isEmpty());
        assertEquals(1, DbAdapter.getInstance().cacheItems());
    }

    @Test
    public void eventsStayQueuedWhileCollectorIsDownAndGoOutWhenUp() throws Exception {
        // Keeps the port so the restarted collector answers at the URL already in the properties.
        int port = server.port();
        server.stop();
        GASDKHelper.trackEvent("game", "offline", "{}");
        awaitConnectionError();
        // The failed send leaves the event in DbAdapter's cache rather than dropping it.
        assertEquals(1, DbAdapter.getInstance().cacheItems());
        assertTrue(server.batches.isEmpty());

        server = new VendorServer();
        server.start(port);
        GASDKHelper.trackEvent("game", "online", "{}");
        List<JSONObject> events = collected("online");
        // The cached event goes out first and exactly once, before the new one.
        assertEquals("offline", events.get(0).getString("event_name"));
        assertEquals(2, events.size());
        // Removal from the cache may trail the collector's receipt, so the count is polled for up
        // to 5 s.
        long end = System.currentTimeMillis() + 5000;
        while (DbAdapter.getInstance().cacheItems() > 0 && System.currentTimeMillis() < end) Thread.sleep(20);
        assertEquals(0, DbAdapter.getInstance().cacheItems());
    }
}
