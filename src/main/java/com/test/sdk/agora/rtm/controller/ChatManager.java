/*
 * Wraps one Agora RTM client for chat. init creates it with a relay listener, and registerListener
 * and registerClientListener choose who receives its events. A shared SendMessageOptions records
 * whether offline and historical messaging are on. Incoming peer messages that nobody receives go
 * into a per-peer map; callers read them with getAllOfflineMessages and clear them with
 * removeAllOfflineMessages.
 */
package com.test.sdk.agora.rtm.controller;

import android.content.Context;

import com.test.ludo.R;

import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMediaOperationProgress;
import io.agora.rtm.RtmMessage;
import io.agora.rtm.SendMessageOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Owns the RTM client and passes each of its events on once: to the client's own listener when one is registered, else
 * to the listeners in the list. Peer messages that arrive while no listener is registered (such as the offline
 * messages delivered at login) are kept per peer until taken.
 */
public class ChatManager {
    private final Context mContext;
    /**
     * null until init runs.
     */
    private RtmClient mRtmClient;
    /**
     * One options object serves every send; getSendMessageOptions hands out this same instance, so
     * the two enable methods change it for everyone who holds it.
     */
    private final SendMessageOptions mSendMsgOptions = new SendMessageOptions();
    /**
     * Copy-on-write, so a listener may register or unregister while an event is being delivered
     * without a ConcurrentModificationException.
     */
    private final List<RtmClientListener> mListenerList = new CopyOnWriteArrayList<>();
    private RtmClientListener mClientListener;
    /**
     * A plain HashMap, guarded by synchronizing on the map itself in every access.
     */
    private final Map<String, List<RtmMessage>> mOfflineMessages = new HashMap<>();

    public ChatManager(Context context) {
        mContext = context;
    }

    public void init() {
        // The app id is read from the string resource. Each event goes to whatever listeners()
        // returns at the moment it arrives.
        mRtmClient = RtmClient.createInstance(mContext, mContext.getString(R.string.agora_app_id), new RtmClientListener() {
            @Override
            public void onConnectionStateChanged(int state, int reason) {
                for (RtmClientListener listener : listeners()) listener.onConnectionStateChanged(state, reason);
            }

            @Override
            public void onMessageReceived(RtmMessage message, String peerId) {
                List<RtmClientListener> listeners = listeners();
                // A message is stored only when no listener at all would get it. With a client
                // listener or any list listener, it goes straight to them and nothing is kept;
                // when it is stored, the loop below delivers to nobody.
                if (listeners.isEmpty()) {
                    synchronized (mOfflineMessages) {
                        // Messages are kept per peer in arrival order, with no cap.
                        mOfflineMessages.computeIfAbsent(peerId, k -> new ArrayList<>()).add(message);
                    }
                }
                for (RtmClientListener listener : listeners) listener.onMessageReceived(message, peerId);
            }

            @Override
            public void onImageMessageReceivedFromPeer(RtmImageMessage message, String peerId) {
                for (RtmClientListener listener : listeners()) listener.onImageMessageReceivedFromPeer(message, peerId);
            }

            @Override
            public void onFileMessageReceivedFromPeer(RtmFileMessage message, String peerId) {
                for (RtmClientListener listener : listeners()) listener.onFileMessageReceivedFromPeer(message, peerId);
            }

            @Override
            public void onMediaUploadingProgress(RtmMediaOperationProgress progress, long requestId) {
                for (RtmClientListener listener : listeners()) listener.onMediaUploadingProgress(progress, requestId);
            }

            @Override
            public void onMediaDownloadingProgress(RtmMediaOperationProgress progress, long requestId) {
                for (RtmClientListener listener : listeners()) listener.onMediaDownloadingProgress(progress, requestId);
            }

            @Override
            public void onTokenExpired() {
                for (RtmClientListener listener : listeners()) listener.onTokenExpired();
            }

            @Override
            public void onPeersOnlineStatusChanged(Map<String, Integer> peersStatus) {
                for (RtmClientListener listener : listeners()) listener.onPeersOnlineStatusChanged(peersStatus);
            }
        });
    }

    public RtmClient getRtmClient() {
        return mRtmClient;
    }

    public void registerListener(RtmClientListener listener) {
        mListenerList.add(listener);
    }

    public void unregisterListener(RtmClientListener listener) {
        mListenerList.remove(listener);
    }

    /** The client's own listener: one at a time, replacing the one registered before. */
    public void registerClientListener(RtmClientListener listener) {
        mClientListener = listener;
    }

    public void unregisterClientListener() {
        mClientListener = null;
    }

    /** Where each client event goes, once: the client's own listener when one is registered, else the list. */
    private List<RtmClientListener> listeners() {
        // Read once into a local, so an unregister on another thread between the null check and
        // the return cannot yield a list holding null.
        RtmClientListener clientListener = mClientListener;
        return clientListener != null ? Collections.singletonList(clientListener) : mListenerList;
    }

    public void enableOfflineMessage(boolean enabled) {
        mSendMsgOptions.enableOfflineMessaging = enabled;
    }

    public void enableHistoricalMessaging(boolean enabled) {
        mSendMsgOptions.enableHistoricalMessaging = enabled;
    }

    public boolean isOfflineMessageEnabled() {
        return mSendMsgOptions.enableOfflineMessaging;
    }

    public SendMessageOptions getSendMessageOptions() {
        return mSendMsgOptions;
    }

    public List<RtmMessage> getAllOfflineMessages(String peerId) {
        synchronized (mOfflineMessages) {
            // Returns a copy, empty for an unknown peer, so the caller may change it freely; the
            // stored messages stay until removeAllOfflineMessages.
            return new ArrayList<>(mOfflineMessages.getOrDefault(peerId, new ArrayList<>()));
        }
    }

    public void removeAllOfflineMessages(String peerId) {
        synchronized (mOfflineMessages) {
            mOfflineMessages.remove(peerId);
        }
    }
}
