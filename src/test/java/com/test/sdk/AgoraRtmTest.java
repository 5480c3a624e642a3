/*
 * Tests AgoraHelper's RTM peer chat and channel chat against other RtmClient instances in the same
 * process, each logged in as another player. Those clients and the result callbacks append
 * readable lines to the shared heard list. What the helper sends to the script is read back
 * through AgoraTestSupport under the registerCallback kind. Each test calls start and logs the
 * helper in, and tearDown logs every client out and destroys the helper so the next test begins
 * empty.
 */
package com.test.sdk;

import static com.test.sdk.AgoraTestSupport.await;
import static com.test.sdk.AgoraTestSupport.awaitJson;
import static com.test.sdk.AgoraTestSupport.payloads;
import static com.test.sdk.AgoraTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import io.agora.rtm.SendMessageOptions;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AgoraRtmTest {
    /**
     * The script-callback kind that the helper's chat events use; it is passed as the kind
     * argument of await, awaitJson and payloads.
     */
    private static final String R = "registerCallback";
    /**
     * A copy-on-write list, so the test can scan it while listener and result callbacks are
     * appending to it.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    /**
     * Every client made by player, kept so that tearDown can log each one out.
     */
    private final List<RtmClient> players = new ArrayList<>();

    /** Another player's client in this process, logged in as userId; what it hears goes to {@link #heard}. */
    private RtmClient player(Cocos2dxActivity activity, String userId) {
        // Only peer text messages are recorded, as "peerId: text"; every other listener event is
        // ignored.
        RtmClient client = RtmClient.createInstance(activity, "app", new RtmClientListener() {
            public void onConnectionStateChanged(int state, int reason) {}
            public void onMessageReceived(RtmMessage message, String peerId) { heard.add(peerId + ": " + message.getText()); }
            public void onImageMessageReceivedFromPeer(RtmImageMessage message, String peerId) {}
            public void onFileMessageReceivedFromPeer(RtmFileMessage message, String peerId) {}
            public void onMediaUploadingProgress(RtmMediaOperationProgress progress, long requestId) {}
            public void onMediaDownloadingProgress(RtmMediaOperationProgress progress, long requestId) {}
            public void onTokenExpired() {}
            public void onPeersOnlineStatusChanged(Map<String, Integer> peersStatus) {}
        });
        // The login result is written to heard as "<userId> login ok" or "<userId> login failed
        // <code>"; player does not wait for it.
        client.login("token", userId, callback(userId + " login"));
        players.add(client);
        return client;
    }

    /**
     * Records the outcome of one operation as "what ok" or "what failed <errorCode>". This is how
     * the peer test sees a send fail after the helper has logged out.
     */
    private ResultCallback<Void> callback(String what) {
        return new ResultCallback<Void>() {
            public void onSuccess(Void v) { heard.add(what + " ok"); }
            public void onFailure(ErrorInfo e) { heard.add(what + " failed " + e.getErrorCode()); }
        };
    }

    /**
     * Sends text from one client to the peer to. With offline=true, enableOfflineMessaging is set,
     * which the first test relies on to reach 1001 before the helper has logged in.
     */
    private void send(RtmClient from, String to, String text, boolean offline) {
        RtmMessage message = from.createMessage();
        message.setText(text);
        SendMessageOptions options = new SendMessageOptions();
        options.enableOfflineMessaging = offline;
        from.sendMessageToPeer(to, message, options, callback("to " + to));
    }

    @After
    public void tearDown() {
        // Logs out the extra players and the helper's own RTM client before onDestroy, so every
        // login made in a test is ended.
        for (RtmClient client : players) client.logout(null);
        AgoraHelper.getInstance().getRtm().getChatManager().getRtmClient().logout(null);
        AgoraHelper.getInstance().onDestroy();
    }

    @Test
    public void peerChatsKeepOfflineMessagesUntilTheChatOpens() throws Exception {
        Cocos2dxActivity activity = start();
        RtmClient peer = player(activity, "2002");
        RtmClient third = player(activity, "3003");
        // Sent before the helper logs in, with offline messaging on. It must still arrive once
        // 1001 opens the chat, and its uid field "x" is expected back as "2002", the sender.
        send(peer, "1001", "{\"content\":\"while offline\",\"uid\":\"x\"}", true);

        AgoraHelper.loginRTMServer("rtm-token");
        send(peer, "1001", "before the chat opens", false);
        send(third, "1001", "from third", false);
        // Registers the script callback for the chat with 2002 before joinChat opens it. Messages
        // that arrived earlier are only expected from this point on.
        AgoraHelper.addReceiveChatMessageCallback("2002", "chat");
        AgoraHelper.joinChat("2002");
        // The offline message comes back with its own JSON fields, but uid is replaced by the
        // sender. The plain-text message is wrapped into a full record with from, to, msg_type and
        // an empty timestamp.
        awaitJson(R, "chat", Map.of("content", "while offline", "uid", "2002"));
        awaitJson(R, "chat", Map.of("uid", "2002", "timestamp", "", "msg_type", "text", "content", "before the chat opens",
                "from", "2002", "to", "1001"));
        send(peer, "1001", "live", false);
        await(R, "chat", p -> p.contains("\"live\""));
        // Exactly three payloads (offline, before the open, and live) shows nothing was delivered
        // twice and that the message from 3003 did not reach the 2002 callback.
        assertEquals(3, payloads(R, "chat").size());

        AgoraHelper.sendChatMessage("2002", "hello peer");
        // The helper's message reaches peer 2002's listener as sent by 1001.
        assertTrue(heard.contains("1001: hello peer"));
        AgoraHelper.addReceiveChatMessageCallback("3003", "chat3");
        AgoraHelper.joinChat("3003");
        // The message from 3003 was sent before any chat with it was open, and it is delivered
        // once chat3 is registered and joined.
        await(R, "chat3", p -> p.contains("from third"));

        // Deleting the callback makes the helper run unregisterCallback(chat) in the script.
        // Waiting for that script means later messages from 2002 have no target.
        AgoraHelper.deleteReceiveChatMessageCallback("2002");
        AgoraTestSupport.awaitScript("window.JSBHelper.unregisterCallback(chat);");
        send(peer, "1001", "dropped", false);
        // Leaving a chat differs from deleting its callback. A message from 3003 sent while the
        // chat is left is kept and delivered on rejoin, while the one meant for the deleted 2002
        // callback never appears in any script.
        AgoraHelper.leaveChat("3003");
        send(third, "1001", "kept for later", false);
        AgoraHelper.joinChat("3003");
        await(R, "chat3", p -> p.contains("kept for later"));
        assertTrue(AgoraTestSupport.scripts(), !AgoraTestSupport.scripts().contains("dropped"));

        // After logoutRTMServer, a send to 1001 fails with error code 3, which shows up as the
        // callback's "failed" line.
        AgoraHelper.logoutRTMServer();
        send(peer, "1001", "after logout", false);
        assertTrue(heard.contains("to 1001 failed 3"));
    }

    @Test
    public void channelChatJoinsSendsReceivesAndLeaves() throws Exception {
        Cocos2dxActivity activity = start();
        AgoraHelper.loginRTMServer("rtm-token");
        RtmClient peer = player(activity, "2002");
        // Peer 2002 creates and joins channel table7, with a listener that records channel text
        // and members leaving.
        RtmChannel channel = peer.createChannel("table7", new RtmChannelListener() {
            public void onMemberCountUpdated(int count) {}
            public void onAttributesUpdated(List<RtmChannelAttribute> list) {}
            public void onMessageReceived(RtmMessage message, RtmChannelMember from) { heard.add(from.getUserId() + ": " + message.getText()); }
            public void onImageMessageReceived(RtmImageMessage message, RtmChannelMember from) {}
            public void onFileMessageReceived(RtmFileMessage message, RtmChannelMember from) {}
            public void onMemberJoined(RtmChannelMember member) {}
            public void onMemberLeft(RtmChannelMember member) { heard.add("left " + member.getUserId()); }
        });
        channel.join(callback("join"));

        // Joins the same channel through the helper, naming one script callback for messages and
        // another for the join result.
        AgoraHelper.joinChannelChat("table7", "channelMsg", "channelJoin");
        awaitJson(R, "channelJoin", Map.of("roomId", "table7"));
        // A channel message from 2002 is expected to reach channelMsg as {uid, msg}.
        channel.sendMessage(textOf(peer, "good game"), new SendMessageOptions(), callback("channel send"));
        awaitJson(R, "channelMsg", Map.of("uid", "2002", "msg", "good game"));
        AgoraHelper.sendChannelMessage("well played");
        assertTrue(heard.contains("1001: well played"));

        // Opens a peer chat with 2002 while also in the channel. A peer message must appear only
        // once in the chat callback, which the count of "in the room" checks after waiting for the
        // later "next".
        AgoraHelper.addReceiveChatMessageCallback("2002", "chat");
        AgoraHelper.joinChat("2002");
        send(peer, "1001", "in the room", false);
        send(peer, "1001", "next", false);
        await(R, "chat", p -> p.contains("next"));
        assertEquals(payloads(R, "chat").toString(), 1, payloads(R, "chat").stream().filter(p -> p.contains("in the room")).count());

        // Leaving makes peer 2002 see 1001 leave, and makes the helper unregister channelMsg in
        // the script.
        AgoraHelper.leaveChannelChat("table7");
        assertTrue(heard.contains("left 1001"));
        AgoraTestSupport.awaitScript("window.JSBHelper.unregisterCallback(channelMsg);");
        AgoraHelper.logoutRTMServer();
    }

    /**
     * Builds a text message from client for a channel send, which takes a message rather than a
     * peer id.
     */
    private static RtmMessage textOf(RtmClient client, String text) {
        RtmMessage message = client.createMessage();
        message.setText(text);
        return message;
    }
}
