/*
 * Holds a singleton that starts the AIHelp customer-support SDK, opens its bot-support
 * conversation and pushes language and user id updates to it. The stored activity is used only to
 * reach the UI thread, so setActivity must come before showAIHelpConversation.
 */
package com.test.sdk;

import android.app.Application;

import net.aihelp.config.ConversationConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.config.enums.ConversationIntent;
import net.aihelp.init.AIHelpSupport;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AIHelpSDKHelper implements OnAIHelpInitializedCallback {

    private static final String LOG_TAG = AIHelpSDKHelper.class.getSimpleName();

    private static class Holder {
        private static final AIHelpSDKHelper INSTANCE = new AIHelpSDKHelper();
    }

    public static AIHelpSDKHelper getInstance() {
        return AIHelpSDKHelper.Holder.INSTANCE;
    }

    private AIHelpSDKHelper() {

    }

    private Cocos2dxActivity activity;

    public Cocos2dxActivity getActivity() {
        return activity;
    }

    public void setActivity(Cocos2dxActivity activity) {
        this.activity = activity;
    }

    public void initAIHelp(Application application) {
        LogUtils.d(LOG_TAG + " initAIHelp");

        AIHelpSupport.init(application, "YOUR_AIHELP_APP_KEY", "demo.aihelp.example", "YOUR_AIHELP_APP_ID");

        // Registered after init; this object's onAIHelpInitialized only logs, so nothing waits on
        // it.
        AIHelpSupport.setOnAIHelpInitializedCallback(this);

        AIHelpSupport.enableLogging(false);
    }

    @Override
    public void onAIHelpInitialized() {
        LogUtils.d(LOG_TAG +  " onAIHelpInitialized");
    }

    public static void showAIHelpConversation() {
        // Posts to the UI thread so a caller on another thread can open the screen; with no
        // activity set, this throws before posting.
        AIHelpSDKHelper.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(LOG_TAG + " showAIHelpConversation");
                // Opens on the bot page and keeps a button to reach a human visible.
                AIHelpSupport.showConversation(new ConversationConfig.Builder()
                        .setConversationIntent(ConversationIntent.BOT_SUPPORT)
                        .setAlwaysShowHumanSupportButtonInBotPage(true)
                        .build());
            }
        });

    }

    public static void updateAIHelpLanguage(String language) {
        LogUtils.d(LOG_TAG + " updateAIHelpLanguage: " + language);

        AIHelpSupport.updateSDKLanguage(language);
    }

    public void updateUserInfo(String userId) {

        // Sends a config that carries only the user id.
        AIHelpSupport.updateUserInfo(new UserConfig.Builder().setUserId(userId).build());

    }

}
