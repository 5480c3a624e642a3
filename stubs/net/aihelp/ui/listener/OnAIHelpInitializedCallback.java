// Stand-in for AIHelp's init listener (the AIHelp SDK works only against its hosted desk).
package net.aihelp.ui.listener;

public interface OnAIHelpInitializedCallback {
    void onAIHelpInitialized();
}
