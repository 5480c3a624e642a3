/*
 * A static, synchronized registry of chat lists, holding at most one list per peer account.
 */
package com.test.sdk.agora.rtm.utils;

import com.test.sdk.agora.rtm.model.MessageBean;
import com.test.sdk.agora.rtm.model.MessageListBean;

import io.agora.rtm.RtmMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The chat lists kept while their chats are closed: those left, and messages from peers whose chat is not open.
 */
public class MessageUtil {
    public static final int[] COLOR_ARRAY = {0xFFE57373, 0xFF64B5F6, 0xFF81C784, 0xFFFFB74D, 0xFFBA68C8, 0xFF4DB6AC};
    public static final Random RANDOM = new Random();

    private static final List<MessageListBean> messageListBeanList = new ArrayList<>();

    /** Keeps the list, replacing one kept for the same peer. */
    public static synchronized void addMessageListBeanList(MessageListBean messageListBean) {
        // Removes any list already kept for this peer. The removed list is dropped, not merged.
        getExistMessageListBean(messageListBean.getAccountOther());
        messageListBeanList.add(messageListBean);
    }

    public static synchronized void cleanMessageListBeanList() {
        messageListBeanList.clear();
    }

    /** Takes the list kept for the peer out, or gives null. */
    public static synchronized MessageListBean getExistMessageListBean(String accountOther) {
        for (int i = 0; i < messageListBeanList.size(); i++) {
            // equals is called on the stored account, so a list kept with a null account would
            // throw here.
            if (messageListBeanList.get(i).getAccountOther().equals(accountOther)) {
                return messageListBeanList.remove(i);
            }
        }
        return null;
    }

    public static synchronized void addMessageBean(String account, RtmMessage message) {
        // Taking the list out and adding it back moves this peer to the end of the registry on
        // every message.
        MessageListBean listBean = getExistMessageListBean(account);
        if (listBean == null) {
            // A peer with no kept list starts a new one that holds just this message.
            listBean = new MessageListBean(account, new ArrayList<MessageBean>());
        }
        listBean.getMessageBeanList().add(new MessageBean(account, message, false));
        messageListBeanList.add(listBean);
    }
}
