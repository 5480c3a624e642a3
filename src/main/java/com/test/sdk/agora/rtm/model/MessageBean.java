package com.test.sdk.agora.rtm.model;

import io.agora.rtm.RtmMessage;

/**
 * Pairs one RTM message with the account of the chat it belongs to and a flag for whether this
 * side sent it. All three are fixed at construction; background is the only value that can change.
 */
public class MessageBean {
    private final String account;
    private final RtmMessage message;
    private final boolean beSelf;
    private int background;

    public MessageBean(String account, RtmMessage message, boolean beSelf) {
        this.account = account;
        this.message = message;
        this.beSelf = beSelf;
    }

    public String getAccount() {
        return account;
    }

    public RtmMessage getMessage() {
        return message;
    }

    public int getBackground() {
        return background;
    }

    public void setBackground(int background) {
        this.background = background;
    }
}
