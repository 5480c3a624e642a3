// Stand-in for the Agora RTM messaging SDK (not served; see RtmClient): a text message.
package io.agora.rtm;

public class RtmMessage {
    private String text = "";

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    RtmMessage copy() {
        RtmMessage message = new RtmMessage();
        message.text = text;
        return message;
    }
}
