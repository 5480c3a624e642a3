// Stand-in for the Agora RTM messaging SDK (not served; see RtmClient): a text message; isOfflineMessage() tells one kept for a peer while it was offline.
package io.agora.rtm;

public class RtmMessage {
    private String text = "";
    private boolean offline;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isOfflineMessage() {
        return offline;
    }

    RtmMessage copy(boolean offline) {
        RtmMessage message = new RtmMessage();
        message.text = text;
        message.offline = offline;
        return message;
    }
}
