// Stand-in for the Agora RTM messaging SDK (not served): clients made in one process share the peers and channels
// of one static registry, so a second client plays another player. A peer message reaches the logged-in peer's
// listener; with offline messaging on, one for a peer that is not logged in is kept and delivered at its login.
package io.agora.rtm;

import android.content.Context;
import android.text.TextUtils;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RtmClient {
    static final Object LOCK = new Object();
    private static final Map<String, RtmClient> ONLINE = new HashMap<>();
    private static final Map<String, List<Map.Entry<String, RtmMessage>>> OFFLINE = new HashMap<>();
    static final Map<String, List<RtmChannel>> CHANNELS = new HashMap<>();

    private final RtmClientListener listener;
    String userId;

    private RtmClient(RtmClientListener listener) {
        this.listener = listener;
    }

    public static RtmClient createInstance(Context context, String appId, RtmClientListener listener) {
        if (context == null || TextUtils.isEmpty(appId)) throw new IllegalArgumentException("invalid app id");
        return new RtmClient(listener);
    }

    /**
     * The token is ignored and the callback runs synchronously on the caller's thread, unlike
     * Agora RTM, which answers on its own thread after its server has handled the login and token.
     */
    public void login(String token, String userId, ResultCallback<Void> callback) {
        List<Map.Entry<String, RtmMessage>> kept;
        synchronized (LOCK) {
            if (TextUtils.isEmpty(userId)) {
                callback.onFailure(new ErrorInfo(3, "invalid user id"));
                return;
            }
            if (this.userId != null || ONLINE.containsKey(userId)) {
                callback.onFailure(new ErrorInfo(8, "already logged in"));
                return;
            }
            this.userId = userId;
            ONLINE.put(userId, this);
            kept = OFFLINE.remove(userId);
        }
        callback.onSuccess(null);
        listener.onConnectionStateChanged(3, 1);
        if (kept != null) {
            for (Map.Entry<String, RtmMessage> entry : kept) listener.onMessageReceived(entry.getValue(), entry.getKey());
        }
    }

    public void logout(ResultCallback<Void> callback) {
        synchronized (LOCK) {
            if (userId == null) {
                if (callback != null) callback.onFailure(new ErrorInfo(102, "not logged in"));
                return;
            }
            for (List<RtmChannel> members : CHANNELS.values()) {
                for (RtmChannel channel : new ArrayList<>(members)) if (channel.client == this) channel.release();
            }
            ONLINE.remove(userId);
            userId = null;
        }
        if (callback != null) callback.onSuccess(null);
        listener.onConnectionStateChanged(1, 8);
    }

    public RtmMessage createMessage() {
        return new RtmMessage();
    }

    /**
     * A logged-in peer's listener is called directly on the sender's thread before onSuccess,
     * unlike Agora RTM, which passes the message through its servers and calls back
     * asynchronously.
     */
    public void sendMessageToPeer(String peerId, RtmMessage message, SendMessageOptions options, ResultCallback<Void> callback) {
        RtmClient peer;
        synchronized (LOCK) {
            if (userId == null) {
                callback.onFailure(new ErrorInfo(102, "not logged in"));
                return;
            }
            peer = ONLINE.get(peerId);
            if (peer == null) {
                if (options != null && options.enableOfflineMessaging) {
                    OFFLINE.computeIfAbsent(peerId, k -> new ArrayList<>())
                            .add(new AbstractMap.SimpleEntry<>(userId, message.copy()));
                    callback.onFailure(new ErrorInfo(4, "cached by server"));
                } else {
                    callback.onFailure(new ErrorInfo(3, "peer unreachable"));
                }
                return;
            }
        }
        peer.listener.onMessageReceived(message.copy(), userId);
        callback.onSuccess(null);
    }

    public RtmChannel createChannel(String channelId, RtmChannelListener channelListener) {
        if (TextUtils.isEmpty(channelId) || channelListener == null) return null;
        return new RtmChannel(this, channelId, channelListener);
    }
}
