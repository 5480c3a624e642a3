// Stand-in for AIHelp's conversation settings (the AIHelp SDK works only against its hosted desk).
package net.aihelp.config;

import net.aihelp.config.enums.ConversationIntent;

public class ConversationConfig {
    public final ConversationIntent intent;
    public final boolean alwaysShowHumanSupportButton;

    private ConversationConfig(Builder b) {
        intent = b.intent;
        alwaysShowHumanSupportButton = b.alwaysShowHumanSupportButton;
    }

    public static class Builder {
        private ConversationIntent intent;
        private boolean alwaysShowHumanSupportButton;

        public Builder setConversationIntent(ConversationIntent intent) {
            this.intent = intent;
            return this;
        }

        public Builder setAlwaysShowHumanSupportButtonInBotPage(boolean show) {
            alwaysShowHumanSupportButton = show;
            return this;
        }

        public ConversationConfig build() {
            return new ConversationConfig(this);
        }
    }
}
