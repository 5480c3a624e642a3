/*
 * Starts the Agora helper for the tests and reads back the script calls that
 * Cocos2dxJavascriptJavaBridge writes to the captured log under its tag. payloads pulls one
 * callback's arguments out of those lines, and await and awaitJson poll them while draining the
 * main looper. awaitScript and scripts search the whole log text.
 */
package com.test.sdk;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** Starts AgoraHelper as the app does, with a logged-in user, and reads what the script is answered. */
final class AgoraTestSupport {
    /**
     * The user id every test runs as; peers address the helper's player with it.
     */
    static final String USER = "1001";

    /**
     * Grants the permissions before initAgora, and writes USER into LoginSDKHelper's private
     * userId field by reflection, so the helper starts up as user 1001.
     */
    static Cocos2dxActivity start(String... granted) throws Exception {
        Cocos2dxActivity activity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(granted);
        Field userId = LoginSDKHelper.class.getDeclaredField("userId");
        userId.setAccessible(true);
        userId.set(LoginSDKHelper.getInstance(), USER);
        AgoraHelper.getInstance().setActivity(activity);
        AgoraHelper.getInstance().initAgora();
        return activity;
    }

    /** The payloads sent so far to the script callback cb through kind (callback, registerCallback). */
    static List<String> payloads(String kind, String cb) {
        // A logged call has the form window.JSBHelper.kind(cb, '<payload>..., and the payload is
        // what follows this prefix minus the message's last three characters.
        String prefix = "window.JSBHelper." + kind + "(" + cb + ", '";
        List<String> got = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
            if (item.msg.startsWith(prefix)) got.add(unescape(item.msg.substring(prefix.length(), item.msg.length() - 3)));
        }
        return got;
    }

    /** Waits up to 5 s (running the main looper) for a payload to cb that matches. */
    static String await(String kind, String cb, Predicate<String> match) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            // Idling the main looper on each pass lets callbacks posted to the main thread run and
            // log their script calls.
            shadowOf(Looper.getMainLooper()).idle();
            for (String payload : payloads(kind, cb)) if (match.test(payload)) return payload;
            Thread.sleep(10);
        }
        // fail throws an AssertionError, so the return after it is never reached.
        fail("no answer to " + cb + " matching; got " + payloads(kind, cb));
        return null;
    }

    static String awaitJson(String kind, String cb, Map<String, String> expected) throws InterruptedException {
        // Only JSON objects are compared, so plain-string payloads to the same callback are
        // skipped instead of breaking the parse. The whole map must equal expected, so any extra
        // field prevents a match.
        return await(kind, cb, p -> p.startsWith("{") && expected.equals(map(p)));
    }

    static Map<String, String> map(String json) {
        return new Gson().fromJson(json, new TypeToken<Map<String, String>>() {}.getType());
    }

    static void awaitScript(String script) throws InterruptedException {
        // Polls up to 250 times at 20 ms, about 5 s, without idling the looper. The added newline
        // ties the match to the end of a logged line, so a longer script that merely begins the
        // same way does not count.
        for (int i = 0; i < 250 && !scripts().contains(script + "\n"); i++) Thread.sleep(20);
        assertTrue(scripts(), scripts().contains(script + "\n"));
    }

    static String scripts() {
        StringBuilder all = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) all.append(item.msg).append('\n');
        return all.toString();
    }

    /**
     * Undoes backslash escaping: \n and \r become line breaks, any other escaped character is kept
     * as it is, and a lone trailing backslash is copied unchanged.
     */
    private static String unescape(String s) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char n = s.charAt(++i);
                out.append(n == 'n' ? '\n' : n == 'r' ? '\r' : n);
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
