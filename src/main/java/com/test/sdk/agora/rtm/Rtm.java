/*
 * Wraps an RTM client for one-to-one chats and a single channel, keeps in-memory message
 * histories, and forwards received text to AgoraHelper. init must run first: it builds the
 * ChatManager and takes its RtmClient, which every later call uses. Open peer chats are tracked in
 * mPeerIdList, with a message list per peer in mMessageBeanMap. Messages from peers without an
 * open chat are parked in MessageUtil, and initChat merges them back and replays them. Only one
 * channel is held at a time, with its member count and message list updated by the two inner
 * listener classes, and every failed SDK call is logged and sent as a tracking event.
 */
package com.test.sdk.agora.rtm;

import android.text.TextUtils;

import com.test.sdk.AgoraHelper;
import com.test.sdk.GASDKHelper;
import com.test.sdk.LogUtils;
import com.test.sdk.LoginSDKHelper;
import com.test.sdk.agora.rtm.controller.ChatManager;
import com.test.sdk.agora.rtm.model.MessageBean;
import com.test.sdk.agora.rtm.model.MessageListBean;
import com.test.sdk.agora.rtm.utils.MessageUtil;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMediaOperationProgress;
import io.agora.rtm.RtmMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Rtm{
    private final static String LOG_TAG = Rtm.class.getSimpleName();

    /**
     * Created in init; every public method except getChatManager goes through it or the client it
     * supplies, so init must come first.
     */
    private ChatManager mChatManager;
    /**
     * Obtained from mChatManager in init and used to log in and out, create messages and create
     * the channel.
     */
    private RtmClient mRtmClient;

    /**
     * Set by initChannel and reset to null by leaveChannel; sendChannelMessage and
     * getChannelMemberList call it directly, so they need a channel created first.
     */
    private RtmChannel mRtmChannel;

    /**
     * Reset to 1 in initChannel, replaced by the member list size once the join succeeds, then
     * moved by one per join or leave event; for example 3 members, then one joins and two leave,
     * gives 2.
     */
    private int mChannelMemberCount = 1;

    // for channel when not leaveChannel
    private List<MessageBean> mChannelMessageBeanList = new ArrayList<>();

    // for peer to peer
    private List<String> mPeerIdList = new ArrayList<>();

    // for peers when not leaveChat
    private Map<String, List<MessageBean>> mMessageBeanMap = new HashMap<>();

    /**
     * Holds the most recent listener instance; registerChatListener and initChannel each replace
     * it, and leaveChannel unregisters whichever one is current.
     */
    private RtmClientListener mClientListener;

    /**
     * Read only in log output, to compare a message's channel with the current one.
     */
    private String mChannelName = "";

    public ChatManager getChatManager(){
        return mChatManager;
    }

    /**
     * ChatManager is initialised before its client is read, so mRtmClient is taken from a ready
     * manager.
     */
    public void init() {

        mChatManager = new ChatManager(AgoraHelper.getInstance().getActivity());
        mChatManager.init();

        mRtmClient = mChatManager.getRtmClient();
    }

    /**
     * A null or empty user id is sent as "0". The params are sent as HashMap.toString(), i.e.
     * "{key=value, ...}", with no fixed key order.
     */
    private void reportErrorEvent(ErrorInfo errorInfo, String eventName){
        Map<String, String> params = new HashMap<>();
        String userId = LoginSDKHelper.getInstance().getUserId();
        params.put("userId", TextUtils.isEmpty(userId)?"0":userId);
        params.put("errCode", String.valueOf(errorInfo.getErrorCode()));
        params.put("errMsg", errorInfo.getErrorDescription());
        GASDKHelper.trackEvent("track", eventName, params.toString());
    }

    /**
     * The SDK call takes the token first and the account second; the outcome arrives
     * asynchronously and is only logged or reported.
     */
    public void loginRTMServer(String account, String token) {
        mRtmClient.login(token, account, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {
                LogUtils.i(LOG_TAG + " login RTM server success");
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                LogUtils.i(LOG_TAG + " login RTM server failed: " + errorInfo.getErrorCode() + " " + errorInfo.getErrorDescription());
                reportErrorEvent(errorInfo, "agora_rtm_login_failed");
            }
        });
    }

    public void logoutRTMServer() {
        mRtmClient.logout(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {
                LogUtils.i(LOG_TAG + " logout RTM server success");
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                LogUtils.i(LOG_TAG + " logout RTM server failed: " + errorInfo.getErrorCode() + " " + errorInfo.getErrorDescription());
                reportErrorEvent(errorInfo, "agora_rtm_logout_failed");
            }
        });
        // Runs right after the logout request, without waiting for its callback, so parked
        // messages are cleared even when logout fails.
        MessageUtil.cleanMessageListBeanList();
    }

    public void enableOfflineMessage(boolean enabled) {
        mChatManager.enableOfflineMessage(enabled);
    }

    public void enableHistoricalMessaging(boolean enabled){
        mChatManager.enableHistoricalMessaging(enabled);
    }

    public boolean isOfflineMessageEnabled() {
        return mChatManager.isOfflineMessageEnabled();
    }

    public void registerChatListener() {
        mClientListener = new MyRtmClientListener();
        mChatManager.registerClientListener(mClientListener);
    }

    public void unregisterListener(){
        mChatManager.unregisterClientListener();
    }

    /**
     * Opens a chat with a peer. Its history is the messages saved earlier through MessageUtil,
     * followed by the list MessageListBean builds from mChatManager, and the peer's own messages
     * are replayed to AgoraHelper.
     */
    public void initChat(String peerId) {

        // Returning early for an open chat keeps its history from being replayed to AgoraHelper a
        // second time.
        if (mPeerIdList.contains(peerId)) {
            LogUtils.i(LOG_TAG + " peerId: " + peerId + " already init chat");
            return;
        } else {
            LogUtils.i(LOG_TAG + " peerId: " + peerId + " init chat");
            mPeerIdList.add(peerId);
        }

        // Replaces any list left from an earlier session; that list was already handed to
        // MessageUtil by leaveChat and comes back in the next step.
        mMessageBeanMap.put(peerId, new ArrayList<MessageBean>());

        MessageListBean existListBean = MessageUtil.getExistMessageListBean(peerId);
        if(existListBean != null && mMessageBeanMap.get(peerId) != null) {
            mMessageBeanMap.get(peerId).addAll(existListBean.getMessageBeanList());
        }

        MessageListBean listBean = new MessageListBean(peerId, mChatManager);
        if(mMessageBeanMap.get(peerId) != null) {
            mMessageBeanMap.get(peerId).addAll(listBean.getMessageBeanList());

            // Only messages whose account equals peerId are replayed, so messages this user sent,
            // which carry the sender's account, are skipped.
            for (MessageBean messageBean : mMessageBeanMap.get(peerId)) {
                LogUtils.i(LOG_TAG + " history messageBean: peerId: " + messageBean.getAccount() + ", msg: " + messageBean.getMessage().getText());
                if(messageBean.getAccount().equals(peerId)) {
                    AgoraHelper.onReceiveChatMessage(peerId, messageBean.getMessage().getText());
                }
            }
            // Offline messages for this peer are removed once they have been merged into the local
            // list.
            mChatManager.removeAllOfflineMessages(peerId);
        }
    }

    /**
     * Closes the chat but keeps its map entry, and hands a copy of the list to MessageUtil so the
     * next initChat can restore it.
     */
    public void leaveChat(String peerId) {
        if (mPeerIdList.contains(peerId)) {
            LogUtils.i(LOG_TAG + " peerId: " + peerId + " leave chat");
            mPeerIdList.remove(peerId);
        } else {
            LogUtils.i(LOG_TAG + " peerId: " + peerId + " already leave chat");
        }
        if(mMessageBeanMap.get(peerId) != null) {
            MessageUtil.addMessageListBeanList(new MessageListBean(peerId, mMessageBeanMap.get(peerId)));
        }
    }

    /**
     * An empty msg sends nothing; a null msg throws a NullPointerException at the equals call.
     */
    public void sendChatMessage(String account, final String peerId, final String msg) {

        if(!msg.equals("")) {
            RtmMessage message = mRtmClient.createMessage();
            message.setText(msg);

            MessageBean messageBean = new MessageBean(account, message, true);
            // The message is stored before the send result is known, so it stays in history even
            // if sending fails; it is stored only if initChat has run for this peer.
            if(mMessageBeanMap.get(peerId) != null) {
                mMessageBeanMap.get(peerId).add(messageBean);
            }

            mRtmClient.sendMessageToPeer(peerId, message, mChatManager.getSendMessageOptions(), new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void responseInfo) {
                    LogUtils.i(LOG_TAG + " sendChatMessage success: " + msg);
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    LogUtils.i(LOG_TAG + " sendChatMessage failed: " + errorInfo.getErrorCode() + " " + errorInfo.getErrorDescription());
                    reportErrorEvent(errorInfo, "agora_rtm_send_chat_message_failed");
                }
            });
        }
    }

    /**
     * Joins a channel, leaving any current one first so that only one channel is held at a time.
     */
    public void initChannel(final String channelName) {
        if (mRtmChannel != null) {
            leaveChannel("");
        }

        // A fresh client listener is registered for each channel, and leaveChannel unregisters it
        // again.
        mClientListener = new MyRtmClientListener();
        mChatManager.registerListener(mClientListener);

        mChannelName = channelName;
        mChannelMemberCount = 1;
        mRtmChannel = mRtmClient.createChannel(channelName, new MyChannelListener());
        // If the client returns no channel, nothing is joined and no join callback reaches
        // AgoraHelper.
        if(mRtmChannel == null) {
            return;
        }

        LogUtils.e(LOG_TAG + " initChannel " + mRtmChannel + " channelName: " + mChannelName);
        mRtmChannel.join(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {
                LogUtils.i(LOG_TAG + " initChannel join channel success");
                AgoraHelper.onRtmJoinSuccess(channelName);
                // The member count is fetched only after a successful join, because getMembers
                // needs a joined channel.
                getChannelMemberList();
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                LogUtils.e(LOG_TAG + " initChannel join channel failed, err: " + errorInfo.getErrorCode() + " " + errorInfo.getErrorDescription());
                reportErrorEvent(errorInfo, "agora_rtm_join_channel_failed");
                AgoraHelper.onRtmJoinFailure(channelName);
            }
        });
    }

    /**
     * Release and clearing the field happen right after the leave request, not inside its
     * callback, so a new channel can be created at once.
     */
    public void leaveChannel( final String channelName) {
        if (mRtmChannel != null) {
            LogUtils.e(LOG_TAG + " leaveChannel " + mRtmChannel + " channelName: " + mChannelName);
            mRtmChannel.leave(new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void responseInfo) {
                    LogUtils.i(LOG_TAG + " leave channel success");
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    reportErrorEvent(errorInfo, "agora_rtm_leave_channel_failed");
                    LogUtils.e(LOG_TAG + " leave channel failed, err: " + errorInfo.getErrorCode() + " "
                            + errorInfo.getErrorDescription());
                }
            });
            mRtmChannel.release();
            mRtmChannel = null;
        }
        // Runs even when no channel exists, removing the listener stored last in mClientListener.
        mChatManager.unregisterListener(mClientListener);
    }

    /**
     * Overwrites mChannelMemberCount with the size of the returned list; on failure the count
     * keeps its earlier value.
     */
    private void getChannelMemberList() {
        mRtmChannel.getMembers(new ResultCallback<List<RtmChannelMember>>() {
            @Override
            public void onSuccess(List<RtmChannelMember> responseInfo) {
                mChannelMemberCount = responseInfo.size();
                LogUtils.e(LOG_TAG + " getChannelMemberList success: " + mChannelMemberCount);
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                LogUtils.e(LOG_TAG + " getChannelMemberList failed to get channel members, err: " + errorInfo.getErrorCode() + " "
                        + errorInfo.getErrorDescription());
                reportErrorEvent(errorInfo, "agora_rtm_member_list_failed");
            }
        });
    }

    /**
     * An empty msg is ignored; the message is added to the channel list before the send result, so
     * it stays there even if sending fails.
     */
    public void sendChannelMessage(String account, String msg) {

        if(!msg.equals("")) {
            RtmMessage message = mRtmClient.createMessage();
            message.setText(msg);

            MessageBean messageBean = new MessageBean(account, message, true);

            mChannelMessageBeanList.add(messageBean);

            mRtmChannel.sendMessage(message, mChatManager.getSendMessageOptions(), new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void responseInfo) {
                    LogUtils.i(LOG_TAG + " sendChannelMessage success: " +  mChatManager.getSendMessageOptions().enableHistoricalMessaging);
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    reportErrorEvent(errorInfo, "agora_rtm_send_channel_message_failed");
                    LogUtils.i(LOG_TAG + " sendChannelMessage failed: " + errorInfo.getErrorCode() + " " + errorInfo.getErrorDescription());
                }
            });
        }
    }

    /**
     * Returns the background of the first channel message from this account, so one account keeps
     * one color. Any other account gets a random entry of COLOR_ARRAY. Only the channel list is
     * searched, so peer messages get a random color unless that account has also spoken in the
     * channel.
     */
    private int getMessageColor(String account) {
        for(int i = 0; i < mChannelMessageBeanList.size(); i++) {
            if(account.equals(mChannelMessageBeanList.get(i).getAccount())) {
                return mChannelMessageBeanList.get(i).getBackground();
            }
        }
        return MessageUtil.COLOR_ARRAY[MessageUtil.RANDOM.nextInt(MessageUtil.COLOR_ARRAY.length)];
    }

    /**
     * Receives events for the channel created in initChannel and updates the channel list and
     * member count.
     */
    class MyChannelListener implements RtmChannelListener {

        @Override
        public void onMemberCountUpdated(int i) {

        }

        @Override
        public void onAttributesUpdated(List<RtmChannelAttribute> list) {

        }

        @Override
        public void onMessageReceived(RtmMessage message, RtmChannelMember fromMember) {
            // Channel messages are added to the list and forwarded without checking channelId
            // against mChannelName, which appears only in the log.
            String account = fromMember.getUserId();
            String channelId = fromMember.getChannelId();
            String msg = message.getText();
            LogUtils.i(LOG_TAG + " onMessageReceived account = " + account + " channelId = " + channelId
                    + " (current channelId = " + mChannelName +")  msg = " + msg );

            MessageBean messageBean = new MessageBean(account, message, false);
            messageBean.setBackground(getMessageColor(account));
            mChannelMessageBeanList.add(messageBean);
            AgoraHelper.onReceiveChannelMessage(account, msg);
        }

        /**
         * Image messages are stored with a color but are not forwarded to AgoraHelper.
         */
        @Override
        public void onImageMessageReceived(RtmImageMessage message, RtmChannelMember fromMember) {
            final String account = fromMember.getUserId();
            LogUtils.i(LOG_TAG + " onMessageReceived account = " + account + " msg = " + message );

            MessageBean messageBean = new MessageBean(account, message, false);
            messageBean.setBackground(getMessageColor(account));
            mChannelMessageBeanList.add(messageBean);

        }

        @Override
        public void onFileMessageReceived(RtmFileMessage rtmFileMessage, RtmChannelMember rtmChannelMember) {

        }

        @Override
        public void onMemberJoined(RtmChannelMember member) {
            // The count is adjusted locally per event rather than fetched again, so it depends on
            // the starting value set by getChannelMemberList.
            mChannelMemberCount++;
            LogUtils.i(LOG_TAG + " onMemberJoined ChannelMemberCount: " + mChannelMemberCount);
        }

        @Override
        public void onMemberLeft(RtmChannelMember member) {
            mChannelMemberCount--;
            LogUtils.i(LOG_TAG + " onMemberLeft ChannelMemberCount: " + mChannelMemberCount);
        }
    }

    /**
     * Receives peer messages and connection events from the client; messages are routed by whether
     * the sender's chat is open.
     */
    class MyRtmClientListener implements RtmClientListener {

        @Override
        public void onConnectionStateChanged(int state, int reason) {
            LogUtils.i(LOG_TAG + " onConnectionStateChanged: " + state + " " + reason);
        }

        @Override
        public void onMessageReceived(RtmMessage message, String peerId) {
            final String msg = message.getText();
            LogUtils.i(LOG_TAG + " onMessageReceived: peerId: " + peerId
                + ", message: " + msg);
            // Open chat: store locally and forward to AgoraHelper. Otherwise the message is parked
            // in MessageUtil and reaches AgoraHelper only when initChat replays it.
            if(mPeerIdList.contains(peerId)) {
                MessageBean messageBean = new MessageBean(peerId, message, false);
                messageBean.setBackground(getMessageColor(peerId));
                if(mMessageBeanMap.get(peerId) != null) {
                    mMessageBeanMap.get(peerId).add(messageBean);
                }
                AgoraHelper.onReceiveChatMessage(peerId, msg);
            } else {
                MessageUtil.addMessageBean(peerId, message);
            }
        }

        @Override
        public void onImageMessageReceivedFromPeer( RtmImageMessage message, String peerId) {
            LogUtils.i(LOG_TAG + " onImageMessageReceivedFromPeer: " + peerId);
            // Image messages follow the same routing as text but are never forwarded to
            // AgoraHelper.
            if(mPeerIdList.contains(peerId)) {
                MessageBean messageBean = new MessageBean(peerId, message, false);
                messageBean.setBackground(getMessageColor(peerId));
                mMessageBeanMap.get(peerId).add(messageBean);

            } else {
                MessageUtil.addMessageBean(peerId, message);
            }
        }

        @Override
        public void onFileMessageReceivedFromPeer(RtmFileMessage message, String peerId) {
            LogUtils.i(LOG_TAG + " onFileMessageReceivedFromPeer");
        }

        @Override
        public void onMediaUploadingProgress(RtmMediaOperationProgress progress, long requestId) {
            LogUtils.i(LOG_TAG + " onMediaUploadingProgress");

        }

        @Override
        public void onMediaDownloadingProgress( RtmMediaOperationProgress progress, long requestId) {
            LogUtils.i(LOG_TAG + " onMediaDownloadingProgress");
        }

        @Override
        public void onTokenExpired() {
            // Only logged; the token is not renewed here.
            LogUtils.i(LOG_TAG + " onTokenExpired");
        }

        @Override
        public void onPeersOnlineStatusChanged(Map<String, Integer> peersStatus) {
            LogUtils.i(LOG_TAG + " onPeersOnlineStatusChanged: " + peersStatus.toString());
        }
    }
}
