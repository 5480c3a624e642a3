// Stand-in for AIHelp's conversation intents (the AIHelp SDK works only against its hosted desk).
package net.aihelp.config.enums;

public enum ConversationIntent {
    BOT_SUPPORT
}
