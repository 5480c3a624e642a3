/*
 * Checks that the AIHelp helper initialises the SDK exactly once and passes its settings through.
 * It starts the helper on an activity built by Robolectric and polls the captured log for the init
 * callback. It then shows a conversation and updates the language and user, reading each result
 * back from fields of AIHelpSupport.
 */
package com.test.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;

import net.aihelp.config.ConversationConfig;
import net.aihelp.config.enums.ConversationIntent;
import net.aihelp.init.AIHelpSupport;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AIHelpSDKHelperTest {

    /**
     * Counts the captured log lines that mention onAIHelpInitialized. Zero means init has not
     * called back yet, and two or more would mean a repeated callback.
     */
    private static long initLogs() {
        return ShadowLog.getLogs().stream().filter(l -> l.msg.contains("onAIHelpInitialized")).count();
    }

    @Test
    public void initCallsBackAndSettingsReachTheSdk() throws Exception {
        // Makes the helper's own tag loggable at every level before init, so its init message can
        // be captured and counted.
        ShadowLog.setLoggable(LogUtils.TAG, Log.VERBOSE);
        Cocos2dxActivity activity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
        AIHelpSDKHelper helper = AIHelpSDKHelper.getInstance();
        helper.setActivity(activity);
        helper.initAIHelp(activity.getApplication());
        // Polls every 20 ms for up to 5 s. The extra 100 ms afterwards gives a second callback
        // time to appear, so the later check for exactly 1 means something.
        long end = System.currentTimeMillis() + 5000;
        while (initLogs() == 0 && System.currentTimeMillis() < end) Thread.sleep(20);
        Thread.sleep(100);
        assertEquals(1, initLogs());
        assertEquals("YOUR_AIHELP_APP_ID", AIHelpSupport.appId);

        AIHelpSDKHelper.showAIHelpConversation();
        // Runs whatever the show call queued on the main thread, so the conversation has been
        // recorded before the last entry is read.
        shadowOf(Looper.getMainLooper()).idle();
        ConversationConfig shown = AIHelpSupport.shownConversations.get(AIHelpSupport.shownConversations.size() - 1);
        assertEquals(ConversationIntent.BOT_SUPPORT, shown.intent);
        assertTrue(shown.alwaysShowHumanSupportButton);

        AIHelpSDKHelper.updateAIHelpLanguage("fr");
        helper.updateUserInfo("u9");
        assertEquals("fr", AIHelpSupport.language);
        assertEquals("u9", AIHelpSupport.userConfig.userId);
    }
}
