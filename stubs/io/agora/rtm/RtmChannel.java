// Stand-in for the Agora RTM messaging SDK (not served; see RtmClient): a channel of logged-in clients, whose
// messages and member changes reach the other members' listeners.
package io.agora.rtm;

import java.util.ArrayList;
import java.util.List;

public class RtmChannel {
    final RtmClient client;
    private final String channelId;
    private final RtmChannelListener listener;

    RtmChannel(RtmClient client, String channelId, RtmChannelListener listener) {
        this.client = client;
        this.channelId = channelId;
        this.listener = listener;
    }

    private List<RtmChannel> members() {
        return RtmClient.CHANNELS.computeIfAbsent(channelId, k -> new ArrayList<>());
    }

    private RtmChannelMember me() {
        return new RtmChannelMember(client.userId, channelId);
    }

    /**
     * Other members' onMemberJoined and onMemberCountUpdated run right away on the joining thread
     * while LOCK is held, unlike Agora RTM, which delivers these events asynchronously on each
     * member's own client.
     */
    public void join(ResultCallback<Void> callback) {
        synchronized (RtmClient.LOCK) {
            if (client.userId == null || members().contains(this)) {
                if (callback != null) callback.onFailure(new ErrorInfo(client.userId == null ? 102 : 2, "join refused"));
                return;
            }
            members().add(this);
            if (callback != null) callback.onSuccess(null);
            for (RtmChannel other : members()) {
                if (other == this) continue;
                other.listener.onMemberJoined(me());
                other.listener.onMemberCountUpdated(members().size());
            }
        }
    }

    public void leave(ResultCallback<Void> callback) {
        synchronized (RtmClient.LOCK) {
            if (!members().remove(this)) {
                if (callback != null) callback.onFailure(new ErrorInfo(2, "not in channel"));
                return;
            }
            for (RtmChannel other : members()) {
                other.listener.onMemberLeft(me());
                other.listener.onMemberCountUpdated(members().size());
            }
            if (members().isEmpty()) RtmClient.CHANNELS.remove(channelId);
            if (callback != null) callback.onSuccess(null);
        }
    }

    public void release() {
        synchronized (RtmClient.LOCK) {
            if (members().contains(this)) leave(null);
            else if (members().isEmpty()) RtmClient.CHANNELS.remove(channelId);
        }
    }

    public void getMembers(ResultCallback<List<RtmChannelMember>> callback) {
        List<RtmChannelMember> list = new ArrayList<>();
        synchronized (RtmClient.LOCK) {
            if (!members().contains(this)) {
                callback.onFailure(new ErrorInfo(2, "not in channel"));
                return;
            }
            for (RtmChannel member : members()) list.add(member.me());
        }
        callback.onSuccess(list);
    }

    /**
     * Each other member's onMessageReceived runs on the sender's thread before the callback,
     * unlike Agora RTM, which delivers channel messages asynchronously through its servers.
     */
    public void sendMessage(RtmMessage message, SendMessageOptions options, ResultCallback<Void> callback) {
        synchronized (RtmClient.LOCK) {
            if (!members().contains(this)) {
                callback.onFailure(new ErrorInfo(1, "not in channel"));
                return;
            }
            for (RtmChannel other : new ArrayList<>(members())) {
                if (other != this) other.listener.onMessageReceived(message.copy(), me());
            }
        }
        callback.onSuccess(null);
    }
}
