/*
 * Pairs a peer account with the list of that chat's messages.
 */
package com.test.sdk.agora.rtm.model;

import com.test.sdk.agora.rtm.controller.ChatManager;

import io.agora.rtm.RtmMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of one peer's chat.
 */
public class MessageListBean {
    private final String accountOther;
    /**
     * Kept as given, not copied, so adding through getMessageBeanList also changes the caller's
     * list.
     */
    private final List<MessageBean> messageBeanList;

    public MessageListBean(String account, List<MessageBean> messageBeanList) {
        this.accountOther = account;
        this.messageBeanList = messageBeanList;
    }

    /** The offline messages the chat manager keeps for this peer. */
    public MessageListBean(String account, ChatManager chatManager) {
        this(account, new ArrayList<MessageBean>());
        // A snapshot: later offline messages are not added, and the manager keeps its own copies
        // until removeAllOfflineMessages. Every message is marked as not sent by this side.
        for (RtmMessage message : chatManager.getAllOfflineMessages(account)) {
            messageBeanList.add(new MessageBean(account, message, false));
        }
    }

    public String getAccountOther() {
        return accountOther;
    }

    public List<MessageBean> getMessageBeanList() {
        return messageBeanList;
    }
}
