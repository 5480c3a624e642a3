// Stand-in for the AIHelp support SDK (its served AAR works only against its hosted desk): keeps what it is given;
// init completes on a background thread and then calls the initialised callback once, whenever that is set.
package net.aihelp.init;

import android.content.Context;

import net.aihelp.config.ConversationConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AIHelpSupport {
    public static volatile String appKey, domain, appId, language;
    public static volatile boolean logging;
    public static volatile UserConfig userConfig;
    public static final List<ConversationConfig> shownConversations = new CopyOnWriteArrayList<>();
    private static boolean initialized;
    private static OnAIHelpInitializedCallback callback;

    /**
     * Marks itself initialized on a new thread without contacting anything, and ignores the
     * context, unlike AIHelp, whose init sets up its SDK against the hosted desk.
     */
    public static void init(Context context, String appKey, String domain, String appId) {
        AIHelpSupport.appKey = appKey;
        AIHelpSupport.domain = domain;
        AIHelpSupport.appId = appId;
        synchronized (AIHelpSupport.class) {
            initialized = false;
        }
        new Thread(() -> {
            OnAIHelpInitializedCallback cb;
            synchronized (AIHelpSupport.class) {
                initialized = true;
                cb = callback;
                callback = null;
            }
            if (cb != null) cb.onAIHelpInitialized();
        }, "AIHelpInit").start();
    }

    public static void setOnAIHelpInitializedCallback(OnAIHelpInitializedCallback cb) {
        synchronized (AIHelpSupport.class) {
            if (!initialized) {
                callback = cb;
                return;
            }
        }
        cb.onAIHelpInitialized();
    }

    public static void enableLogging(boolean enable) {
        logging = enable;
    }

    /**
     * Only records the config, unlike AIHelp, which opens its conversation screen.
     */
    public static void showConversation(ConversationConfig config) {
        shownConversations.add(config);
    }

    public static void updateSDKLanguage(String language) {
        AIHelpSupport.language = language;
    }

    public static void updateUserInfo(UserConfig config) {
        userConfig = config;
    }
}
