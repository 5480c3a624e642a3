/*
 * Checks how Utils.callJSMethod quotes a JSON answer into one script call, and provides scripts,
 * the reader of the bridge's log that the other script-answer tests use.
 */
package com.test.sdk;

import static org.junit.Assert.assertEquals;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /** What the script engine was given so far, waiting up to 5 s for at least {@code count} strings. */
    public static List<String> scripts(int count) throws InterruptedException {
        // Returns once count strings are logged, or after 5 s with what there is; scripts(0)
        // returns at once.
        long end = System.currentTimeMillis() + 5000;
        List<String> got;
        do {
            got = ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG).stream()
                    .map(item -> item.msg).collect(Collectors.toList());
            if (got.size() >= count) break;
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return got;
    }

    @Test
    public void jsonAnswerReachesTheScriptAsOneQuotedCall() throws Exception {
        Cocos2dxActivity activity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
        // In the expected call the single quote is escaped, each backslash is doubled and the raw
        // newline becomes backslash-n, so the payload fits one single-quoted line.
        Utils.callJSMethod(activity, "7", "{\"name\":\"it's\",\"path\":\"a\\\\b\",\"text\":\"x\ny\"}");
        assertEquals("window.JSBHelper.callback(7, '{\"name\":\"it\\'s\",\"path\":\"a\\\\\\\\b\",\"text\":\"x\\ny\"}');",
                scripts(1).get(0));
    }
}
