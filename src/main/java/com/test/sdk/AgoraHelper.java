/*
 * Connects a Cocos2d-x game to Agora voice (RTC), Agora messaging (RTM) and a local message
 * database. Static entry points forward calls to the process-wide singleton's Voice and Rtm
 * objects. Event methods run when those layers report back: each looks up a stored callback name
 * and, if it is non-empty, sends a JSON string to that function through Utils. The singleton keeps
 * the activity and every callback name as shared mutable state, so setActivity must run before
 * initAgora, and initAgora before any voice, RTM or audio-mixing call. Database reads run inside
 * RtmDatabaseTask and deliver their results in onPostExecute.
 */
package com.test.sdk;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.test.sdk.agora.rtm.Rtm;
import com.test.sdk.agora.rtm.data.RtmDatabaseHelper;
import com.test.sdk.agora.rtm.data.RtmDatabaseTask;
import com.test.sdk.agora.rtm.data.RtmMessageBean;
import com.test.sdk.agora.voice.Voice;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one activity reference plus one callback name per event kind, all in plain unsynchronized
 * fields that the script-facing setters write and the event methods read.
 */
public class AgoraHelper {
    private static final String LOG_TAG = AgoraHelper.class.getSimpleName();

    /**
     * The JVM initializes Holder only when getInstance first touches it, so the singleton is
     * created on first use rather than when AgoraHelper loads.
     */
    private static class Holder {
        private static final AgoraHelper INSTANCE = new AgoraHelper();
    }

    public static AgoraHelper getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Request code passed to ActivityCompat.requestPermissions for the microphone so that the
     * permission result can be matched to this request.
     */
    public static final int PERMISSION_REQ_ID_RECORD_AUDIO = 22;
    /**
     * Request code used by getAllSongs when it asks for READ_EXTERNAL_STORAGE.
     */
    public static final int LOCAL_STORAGE_REQUEST_PERMISSION = 23;

    /**
     * Serves as the Context for permission checks, for opening the database and for the media
     * query, and as the target of every Utils call, so it must be set before any of those run.
     */
    private Cocos2dxActivity activity;

    private Voice voice;
    private Rtm rtm;

    /**
     * Each String field below holds the name of a script function. An event method sends nothing
     * while its field is null or empty, and several clear methods store "" to switch delivery off.
     */
    private String joinChannelCallback;
    private String joinRtmChannelCallback;
    private String needRefreshTokenCallback;
    private String changeRoleCallback;
    private String otherChangeRoleCallback;
    private String otherVolumeCallback;
    private String selfVolumeCallback;
    private String leaveChannelCallback;
    private String kickChannelCallback;
    private String roomChannelAudioStateCallback;
    /**
     * One callback per chat peer id. Deleting stores "" rather than removing the key, so the entry
     * stays but no longer fires.
     */
    private Map<String, String> receiveChatMessageCallbackMap = new HashMap<>();
    private String receiveChannelMessageCallback;
    private String checkAgoraPermissionResultCallback;
    private String querySpecifyMessageCallback;
    /**
     * Keyed by the message timestamp string exactly as it appeared in the inserted JSON. A second
     * insert with the same timestamp replaces the stored name.
     */
    private Map<String, String> insertMessageToDatabaseResultCallbackMap = new HashMap<>();
    private String updateVadCallback;
    private String audioMixingStateChangedCallback;

    public String getJoinChannelCallback() {
        return joinChannelCallback;
    }

    public void setJoinChannelCallback(String joinChannelCallback) {
        this.joinChannelCallback = joinChannelCallback;
    }

    public String getJoinRtmChannelCallback() {
        return joinRtmChannelCallback;
    }

    public void setJoinRtmChannelCallback(String joinRtmChannelCallback) {
        this.joinRtmChannelCallback = joinRtmChannelCallback;
    }

    public String getNeedRefreshTokenCallback() {
        return needRefreshTokenCallback;
    }

    public void setNeedRefreshTokenCallback(String needRefreshTokenCallback) {
        this.needRefreshTokenCallback = needRefreshTokenCallback;
    }

    public String getChangeRoleCallback() {
        return changeRoleCallback;
    }

    public void setChangeRoleCallback(String changeRoleCallback) {
        this.changeRoleCallback = changeRoleCallback;
    }

    public String getOtherChangeRoleCallback() {
        return otherChangeRoleCallback;
    }

    public void setOtherChangeRoleCallback(String otherChangeRoleCallback) {
        this.otherChangeRoleCallback = otherChangeRoleCallback;
    }

    public String getOtherVolumeCallback() {
        return otherVolumeCallback;
    }

    /**
     * Static, unlike the instance setters above, so the script side can set it without holding the
     * instance; it writes the singleton's field directly.
     */
    public static void setOtherVolumeCallback(String otherVolumeCallback) {
        AgoraHelper.getInstance().otherVolumeCallback = otherVolumeCallback;
    }

    public String getSelfVolumeCallback() {
        return selfVolumeCallback;
    }

    public static void setSelfVolumeCallback(String selfVolumeCallback) {
        AgoraHelper.getInstance().selfVolumeCallback = selfVolumeCallback;
    }

    public String getLeaveChannelCallback() {
        return leaveChannelCallback;
    }

    public static void setLeaveChannelCallback(String leaveChannelCallback) {
        AgoraHelper.getInstance().leaveChannelCallback = leaveChannelCallback;
    }

    public String getKickChannelCallback() {
        return kickChannelCallback;
    }

    public static void setKickChannelCallback(String kickChannelCallback) {
        AgoraHelper.getInstance().kickChannelCallback = kickChannelCallback;
    }

    public Cocos2dxActivity getActivity() {
        return activity;
    }

    public void setActivity(Cocos2dxActivity activity) {
        this.activity = activity;
    }

    public void setReceiveChatMessageCallback(String uid, String receiveChatMessageCallback) {
        this.receiveChatMessageCallbackMap.put(uid, receiveChatMessageCallback);
    }

    public void setReceiveChannelMessageCallback(String receiveChannelMessageCallback) {
        this.receiveChannelMessageCallback = receiveChannelMessageCallback;
    }

    public String getReceiveChatMessageCallback(String uid) {
        return receiveChatMessageCallbackMap.get(uid);
    }

    public String getReceiveChannelMessageCallback() {
        return receiveChannelMessageCallback;
    }

    public String getCheckAgoraPermissionResultCallback() {
        return checkAgoraPermissionResultCallback;
    }

    public void setCheckAgoraPermissionResultCallback(String checkAgoraPermissionResultCallback) {
        this.checkAgoraPermissionResultCallback = checkAgoraPermissionResultCallback;
    }

    public String getRoomChannelAudioStateCallback() {
        return roomChannelAudioStateCallback;
    }

    public void setRoomChannelAudioStateCallback(String roomChannelAudioStateCallback) {
        this.roomChannelAudioStateCallback = roomChannelAudioStateCallback;
    }

    public String getQuerySpecifyMessageCallback() {
        return querySpecifyMessageCallback;
    }

    public void setQuerySpecifyMessageCallback(String querySpecifyMessageCallback) {
        this.querySpecifyMessageCallback = querySpecifyMessageCallback;
    }

    public String getInsertMessageToDatabaseResultCallback(String timestamp) {
        return insertMessageToDatabaseResultCallbackMap.get(timestamp);
    }

    public void setInsertMessageToDatabaseResultCallback(String timestamp, String callback) {
        this.insertMessageToDatabaseResultCallbackMap.put(timestamp, callback);
    }

    public String getUpdateVadCallback() {
        return updateVadCallback;
    }

    public void setUpdateVadCallback(String updateVadCallback) {
        this.updateVadCallback = updateVadCallback;
    }

    public String getAudioMixingStateChangedCallback() {
        return audioMixingStateChangedCallback;
    }

    public void setAudioMixingStateChangedCallback(String audioMixingStateChangedCallback) {
        this.audioMixingStateChangedCallback = audioMixingStateChangedCallback;
    }

    /**
     * Static alias that forwards to the instance setter read by onAudioMixingStateChanged.
     */
    public static void setAudioStateChangedCallback(String callback) {
        AgoraHelper.getInstance().setAudioMixingStateChangedCallback(callback);
    }

    /**
     * Returns true at once when the permission is already granted. Otherwise it starts the system
     * request, whose answer arrives asynchronously under requestCode, and returns false. It
     * requires activity to be non-null.
     */
    public boolean checkSelfPermission(String permission, int requestCode) {
        LogUtils.i(LOG_TAG + " checkSelfPermission " + permission + " " + requestCode);
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
            return false;
        }
        return true;
    }

    /**
     * Creates Voice, starts its worker thread and registers it on its own event source, then
     * creates and initializes Rtm and opens the message database. Each static voice, RTM and
     * mixing method dereferences getVoice() or getRtm() directly, so calling one of them before
     * this method throws NullPointerException.
     */
    public void initAgora() {
        LogUtils.i(LOG_TAG + " initAgora");
        voice = new Voice();
        voice.initWorkerThread();
        voice.event()
                .addEventHandler(voice);

        rtm = new Rtm();
        rtm.init();

        // Opens the database with the stored activity, which is null if setActivity has not run
        // yet.
        RtmDatabaseHelper.getInstance().setRtmDatabaseOpen(AgoraHelper.getInstance().getActivity());
    }

    public Voice getVoice() {
        return voice;
    }

    public Rtm getRtm() {
        return rtm;
    }

    /**
     * The null checks let these lifecycle forwards run safely even when initAgora has not been
     * called.
     */
    public void onStop() {
        if (voice != null) {
            voice.onActivityStop();
        }
    }

    public void onResume() {
        if (voice != null) {
            voice.onActivityResume();
        }
    }

    public void onDestroy() {
        if (voice != null) {
            voice.onActivityDestroy();
        }
    }

    /**
     * The callback name is stored before anything is reported, so the immediate "granted" path
     * already finds it. When the permission is not yet granted, nothing is reported here: the
     * request dialog is shown and the outcome has to reach onCheckAgoraPermissionResult later.
     */
    public static void checkAgoraPermission(String callbackName, String methodName) {
        LogUtils.d(LOG_TAG + " checkAgoraPermission");
        boolean granted = AgoraHelper.getInstance().checkSelfPermission(Manifest.permission.RECORD_AUDIO, PERMISSION_REQ_ID_RECORD_AUDIO);
        AgoraHelper.getInstance().setCheckAgoraPermissionResultCallback(methodName);
        if(granted) {
            onCheckAgoraPermissionResult("granted");
        }
    }

    /**
     * Sends {"result": result}, for example {"result":"granted"}, and does nothing if no callback
     * name is stored.
     */
    public static void onCheckAgoraPermissionResult(String result) {
        LogUtils.d(LOG_TAG + " onCheckAgoraPermissionResult");
        if (!TextUtils.isEmpty(AgoraHelper.getInstance().getCheckAgoraPermissionResultCallback())) {
            Map<String, String> map = new HashMap<>();
            map.put("result", result);
            JSONObject json = new JSONObject(map);
            Utils.callJSRegisterMethod(AgoraHelper.getInstance().getActivity(),
                    AgoraHelper.getInstance().getCheckAgoraPermissionResultCallback(), json.toString());
        }
    }

    public static void setTokenCallback(String needRefreshTokenCallback) {
        LogUtils.d(LOG_TAG + " set token callback");
        AgoraHelper.getInstance().setNeedRefreshTokenCallback(needRefreshTokenCallback);
    }

    /**
     * Hands the new token for the given room to Voice. It is meant as the response to
     * onNeedRefreshToken.
     */
    public static void refreshRtcToken(String roomId, String agoraToken) {
        LogUtils.d(LOG_TAG + " refreshRtcToken roomId: " + roomId);
        AgoraHelper.getInstance().getVoice().refreshToken(roomId, agoraToken);
    }

    //role
    public static void changeRole(boolean isAudience, String callbackName) {
        LogUtils.d(LOG_TAG + " changeRole role is audience? " + isAudience);
        AgoraHelper.getInstance().setChangeRoleCallback(callbackName);
        AgoraHelper.getInstance().getVoice().setClientRole(isAudience ? Constants.CLIENT_ROLE_AUDIENCE : Constants.CLIENT_ROLE_BROADCASTER);
    }

    public static void setOtherChangeCallback(String otherChangeRoleCallback) {
        LogUtils.d(LOG_TAG + " setOtherChangeCallback ");
        AgoraHelper.getInstance().setOtherChangeRoleCallback(otherChangeRoleCallback);
    }

    /**
     * Example: a move from audience to broadcaster sends
     * {"oldRoleString":"audience","newRoleString":"broadcaster"} to the callback stored by
     * changeRole.
     */
    public static void onClientRoleChanged(final int oldRole, final int newRole) {
        LogUtils.d(LOG_TAG + " onClientRoleChanged " + oldRole + " to " + newRole);
        if (!TextUtils.isEmpty(AgoraHelper.getInstance().getChangeRoleCallback())) {
            Map<String, String> map = new HashMap<>();
            // role 2 is audience, any other value is reported as broadcaster
            String oldRoleString = oldRole == Constants.CLIENT_ROLE_AUDIENCE ? "audience" : "broadcaster";
            String newRoleString = newRole == Constants.CLIENT_ROLE_AUDIENCE ? "audience" : "broadcaster";
            map.put("oldRoleString", oldRoleString);
            map.put("newRoleString", newRoleString);
            JSONObject json = new JSONObject(map);
            Utils.callJSRegisterMethod(AgoraHelper.getInstance().getActivity(), AgoraHelper.getInstance().getChangeRoleCallback(), json.toString());
        }
    }

    /**
     * Reuses the other-role callback to report a remote join as audienceTag "false". onUserOffline
     * reports "true" for the same uid. Both values are strings, not JSON booleans.
     */
    public static void onUserJoined(int uid) {
        LogUtils.d(LOG_TAG + " onUserJoined: " + uid);
        if (!TextUtils.isEmpty(AgoraHelper.getInstance().getOtherChangeRoleCallback())) {
            Map<String, String> map = new HashMap<>();
            map.put("userId", String.valueOf(uid));
            map.put("audienceTag", "false");
            JSONObject json = new JSONObject(map);
            Utils.callJSRegisterMethod(AgoraHelper.getInstance().getActivity(), AgoraHelper.getInstance().getOtherChangeRoleCallback(), json.toString());
        }
    }

    public static void onUserOffline(int uid) {
        LogUtils.d(LOG_TAG + " onUserJoined: " + uid);
        if (!TextUtils.isEmpty(AgoraHelper.getInstance().getOtherChangeRoleCallback())) {
            Map<String, String> map = new HashMap<>();
            map.put("userId", String.valueOf(uid));
            map.put("audienceTag", "true");
            JSONObject json = new JSONObject(map);
            Utils.callJSRegisterMethod(AgoraHelper.getInstance().getActivity(), AgoraHelper.getInstance().getOtherChangeRoleCallback(), json.toString());
        }
    }

    //voice
    public static void joinRoomChannel(String roomId, String token, String callbackName) {
        LogUtils.d(LOG_TAG + " joinRoomChannel channelName: " + roomId);
        AgoraHelper.getInstance().getVoice().joinRoomChannel(LoginSDKHelper.getInstance().getUserId(), roomId, token);
        AgoraHelper.getInstance().setRoomChannelAudioStateCallback(callbackName);
    }

    /**
     * Clearing the audio-state callback to "" stops onRemoteAudioStateChanged from reporting once
     * the room has been left.
     */
    public static void leaveRoomChannel() {
        LogUtils.d(LOG_TAG + " leaveRoomChannel");
        AgoraHelper.getInstance().getVoice().leaveRoomChannel();
        AgoraHelper.getInstance().setRoomChannelAudioStateCallback("");
    }

    /**
     * Mutes or unmutes only the local outgoing audio, through the same Voice call that
     * muteLiveLocal uses.
     */
    public static void muteRoomLocal(boolean isMute) {
        LogUtils.d(LOG_TAG + " muteRoomLocal isMute: " + isMute);
        AgoraHelper.getInstance().getVoice().muteLocal(isMute);
    }

    /**
     * Mutes or unmutes one remote user by uid. The current state can be read back with
     * isUserMuted.
     */
    public static void setRoomOtherUserMute(int uid, boolean isUserMuted) {
        LogUtils.d(LOG_TAG + " setRoomOtherUserMute uid: " + uid + " isMute: " + isUserMuted);
        AgoraHelper.getInstance().getVoice().setOtherUserMute(uid, isUserMuted);
    }

    public static boolean isSpeakerphoneEnabled() {
        LogUtils.d(LOG_TAG + " isSpeakerphoneEnabled");
        return AgoraHelper.getInstance().getVoice().isSpeakerphoneEnabled();
    }

    /**
     * Example: channel "room1" and uid 1234 send {"uid":"1234","roomId":"room1"}. The elapsed
     * value is not included in the payload.
     */
    public static void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        LogUtils.d(LOG_TAG + " onJoinChannelSuccess: roomId " + channel + " uid " + uid);
        if (!TextUtils.isEmpty(AgoraHelper.getInstance().getJoinChannelCallback())) {
            Map<String, String> map = new HashMap<>();
            map.put("uid", String.valueOf(uid));
            map.put("roomId", channel);
            JSONObject json = new JSONObject(map);
            Utils.callJSRegisterMethod(AgoraHelper.getInstance().getActivity(), AgoraHelper.getInstance().getJoinChannelCallback(), json.toString());
        }
    }

    /**
     * The payload is the literal empty object "{}". The script is expected to answer by calling
     * refreshRtcToken.
     */
    public static void onNeedRefreshToken() {
        LogUtils.d(LOG_TAG + " onNeedRefreshToken");
        if (!TextUtils.isEmpty(AgoraHelper.getInstance().getNeedRefreshTokenCallback())) {
            Utils.callJSRegisterMethod(AgoraHelper.getInstance().getActivity(),
                    AgoraHelper.getInstance().getNeedRefreshTokenCallback(), "{}");
        }
    }

    /**
     * Success and failure share one callback. Success sends the real channel name as roomId, and
     * onRtmJoinFailure sends roomId "", so the receiver tells them apart by an empty room id.
     */
    public static void onRtmJoinSuccess(String channel) {
        LogUtils.d(LOG_TAG + " onJoinRtmChannelSuccess: roomId " + channel);
        if (!TextUtils.isEmpty(AgoraHelper.getInstance().getJoinRtmChannelCallback())) {
            Map<String, String> map = new HashMap<>();
            map.put("roomId", channel);
            JSONObject json = new JSONObject(map);
            Utils.callJSRegisterMethod(AgoraHelper.getInstance().getActivity(), AgoraHelper.getInstance().getJoinRtmChannelCallback(), json.toString());
        }
    }

    public static void onRtmJoinFailure(String channel) {
        LogUtils.d(LOG_TAG + " onJoinRtmChannelFailure: roomId " + channel);
        if (!TextUtils.isEmpty(AgoraHelper.getInstance().getJoinRtmChannelCallback())) {
            Map<String, String> map = new HashMap<>();
            map.put("roomId", "");
            JSONObject json = new JSONObject(map);
            Utils.callJSRegisterMethod(AgoraHelper.getInstance().getActivity(), AgoraHelper.getInstance().getJoinRtmChannelCallback(), json.toString());
        }
    }

    /**
     * Both numbers are sent as strings, for example {"uid":"7","state":"2"}.
     */
    public static void onRemoteAudioStateChanged(int uid, int state) {
        LogUtils.d(LOG_TAG + " onRemoteAudioStateChanged uid: " + uid + " state: " + state);
        if (!TextUtils.isEmpty(AgoraHelper.getInstance().getRoomChannelAudioStateCallback())) {
            Map<String, String> map = new HashMap<>();
            map.put("uid", String.valueOf(uid));
            map.put("state", String.valueOf(state));
            JSONObject json = new JSONObject(map);
            Utils.callJSRegisterMethod(AgoraHelper.getInstance().getActivity(), AgoraHelper.getInstance().getRoomChannelAudioStateCallback(), json.toString());
        }
    }

    /**
     * Builds one flat object that maps each uid to its volume, both as strings. For example,
     * entries (uid 5, volume 120) and (uid 7, volume 0) give {"5":"120","7":"0"}, and a repeated
     * uid keeps its last volume. The array must be non-null. The object is built even when no
     * callback is set.
     */
    public static void onOthersVolumeUpdate(IRtcEngineEventHandler.AudioVolumeInfo[] audioVolumeInfos) {
        JSONObject json = new JSONObject();
        for (int i = 0; i < audioVolumeInfos.length; i++) {
            try {
                json.put(String.valueOf(audioVolumeInfos[i].uid), String.valueOf(audioVolumeInfos[i].volume));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(AgoraHelper.getInstance().getOtherVolumeCallback())) {
            Utils.callJSRegisterMethod(AgoraHelper.getInstance().getActivity(), AgoraHelper.getInstance().getOtherVolumeCallback(), json.toString());
        }
    }

    /**
     * Sends {"volume":..,"vad":..} as strings. This is separate from onUpdateSelfVad, which fires
     * once only.
     */
    public static void onSelfVolumeUpdate(int volume, int vad) {
        if (!TextUtils.isEmpty(AgoraHelper.getInstance().getSelfVolumeCallback())) {
            Map<String, String> map = new HashMap<>();
            map.put("volume", String.valueOf(volume));
            map.put("vad", String.valueOf(vad));
            JSONObject json = new JSONObject(map);
            Utils.callJSRegisterMethod(AgoraHelper.getInstance().getActivity(), AgoraHelper.getInstance().getSelfVolumeCallback(), json.toString());
        }
    }

    /**
     * Queries Voice twice, once for the log line and once for the value that is returned.
     */
    public static boolean isUserMuted(int uid) {
        LogUtils.d(LOG_TAG + " isUserMuted " + uid);
        LogUtils.d(LOG_TAG + " isUserMuted " + AgoraHelper.getInstance().getVoice().isUserMuted(uid));
        return AgoraHelper.getInstance().getVoice().isUserMuted(uid);
    }

    //live
    public static void joinLiveChannel(String roomName, String token, String callbackName) {
        LogUtils.d(LOG_TAG + " joinLiveChannel roomName: " + roomName);
        AgoraHelper.getInstance().setJoinChannelCallback(callbackName);
        AgoraHelper.getInstance().getVoice().joinLiveChannel(Integer.parseInt(LoginSDKHelper.getInstance().getUserId()), roomName, token);
    }

    public static void leaveLiveChannel() {
        LogUtils.d(LOG_TAG + " leaveLiveChannel");
        AgoraHelper.getInstance().getVoice().leaveLiveChannel();
    }

    /**
     * Passes the role constant through unchanged. onClientRoleChanged will still report to
     * whatever callback the last changeRole call stored.
     */
    public static void setLiveClientRole(int cRole) {
        LogUtils.d(LOG_TAG + " setLiveClientRole cRole: " + cRole);
        AgoraHelper.getInstance().getVoice().setClientRole(cRole);
    }

    public static void muteLiveLocal(boolean isLocalAudioMuted) {
        LogUtils.d(LOG_TAG + " muteLiveLocal isMute: " + isLocalAudioMuted);
        AgoraHelper.getInstance().getVoice().muteLocal(isLocalAudioMuted);
    }

    /**
     * The payload is a fixed one-field object; the callback carries only the fact that the channel
     * was left.
     */
    public static void onLeaveChannel() {
        LogUtils.d(LOG_TAG + " onLeaveChannel");
        if (!TextUtils.isEmpty(AgoraHelper.getInstance().getLeaveChannelCallback())) {
            Map<String, String> map = new HashMap<>();
            map.put("nope", "nope");
            JSONObject json = new JSONObject(map);
            Utils.callJSRegisterMethod(AgoraHelper.getInstance().getActivity(), AgoraHelper.getInstance().getLeaveChannelCallback(), json.toString());
        }
    }

    /**
     * Sends state and reason as strings, for example {"state":"5","reason":"3"}.
     */
    public static void onKickChannel(int state, int reason) {
        LogUtils.d(LOG_TAG + " onKickChannel " + state + " " + reason);
        if (!TextUtils.isEmpty(AgoraHelper.getInstance().getKickChannelCallback())) {
            Map<String, String> map = new HashMap<>();
            map.put("state", String.valueOf(state));
            map.put("reason", String.valueOf(reason));
            JSONObject json = new JSONObject(map);
            Utils.callJSRegisterMethod(AgoraHelper.getInstance().getActivity(), AgoraHelper.getInstance().getKickChannelCallback(), json.toString());
        }
    }

    /**
     * Mutes or unmutes all remote audio at once through Voice.muteAll.
     */
    public static void muteLiveRemote(boolean muted) {
        LogUtils.d(LOG_TAG + " muteLiveRemote isMute: " + muted);
        AgoraHelper.getInstance().getVoice().muteAll(muted);
    }

    //rtm
    public static void loginRTMServer(String token) {
        LogUtils.d(LOG_TAG + " loginRTMServer");
        AgoraHelper.getInstance().getRtm().loginRTMServer(LoginSDKHelper.getInstance().getUserId(), token);
        AgoraHelper.getInstance().getRtm().registerChatListener();
    }

    public static void logoutRTMServer() {
        LogUtils.d(LOG_TAG + " logoutRTMServer");
        AgoraHelper.getInstance().getRtm().logoutRTMServer();
        AgoraHelper.getInstance().getRtm().unregisterListener();
    }

    /**
     * Sets up a peer chat with chatName as the peer id. Incoming messages are delivered through
     * onReceiveChatMessage.
     */
    public static void joinChat(String chatName) {
        LogUtils.d(LOG_TAG + " joinChat peerId: " + chatName);
        AgoraHelper.getInstance().getRtm().initChat(chatName);
    }

    public static void leaveChat(String chatName) {
        LogUtils.d(LOG_TAG + " leaveChat: " + chatName);
        AgoraHelper.getInstance().getRtm().leaveChat(chatName);
    }

    /**
     * The sender id is the logged-in user id from LoginSDKHelper, and chatName is the peer.
     */
    public static void sendChatMessage(String chatName, String message) {
        LogUtils.d(LOG_TAG + " sendChatMessage peerId: " + chatName + " msg: " + message);
        AgoraHelper.getInstance().getRtm().sendChatMessage(LoginSDKHelper.getInstance().getUserId(), chatName, message);
    }

    /**
     * Keeps one callback per peer, so adding again for the same chatName replaces the earlier
     * name.
     */
    public static void addReceiveChatMessageCallback(String chatName, String callbackName) {
        LogUtils.d(LOG_TAG + " addReceiveChatMessageCallback uid: " + chatName + ", callback: " + callbackName);
        AgoraHelper.getInstance().setReceiveChatMessageCallback(chatName, callbackName);
    }

    /**
     * An unknown peer returns null from the map, which isEmpty treats as empty, so nothing
     * happens. A known peer is first unregistered on the script side and then blanked with "", so
     * later messages from it are dropped.
     */
    public static void deleteReceiveChatMessageCallback(String chatName) {
        LogUtils.d(LOG_TAG + " deleteReceiveChatMessageCallback uid: " + chatName);
        if (!TextUtils.isEmpty(AgoraHelper.getInstance().getReceiveChatMessageCallback(chatName))) {
            Utils.callJSUnregisterMethod(AgoraHelper.getInstance().getActivity(), AgoraHelper.getInstance().getReceiveChatMessageCallback(chatName));
            AgoraHelper.getInstance().setReceiveChatMessageCallback(chatName, "");
        }
    }

    /**
     * A message that parses as a JSON object is forwarded with "uid" added; '{"content":"x"}' from
     * "42" becomes {"content":"x","uid":"42"}. Any other text, including a JSON array, is wrapped
     * as a plain text message: "hi" from "42" becomes
     * {"uid":"42","timestamp":"","msg_type":"text","content":"hi","from":"42","to":<own id>}.
     */
    public static void onReceiveChatMessage(String chatName, String message) {
        LogUtils.d(LOG_TAG + " onReceiveChatMessage uid:" + chatName + ", msg: " + message);
        if (!TextUtils.isEmpty(AgoraHelper.getInstance().getReceiveChatMessageCallback(chatName))) {
            JSONObject json;
            try {
                json = new JSONObject(message);
                json.put("uid", chatName);
            } catch (JSONException e) {
                e.printStackTrace();
                Map<String, String> map = new HashMap<>();
                map.put("uid", chatName);
                map.put("timestamp", "");
                map.put("msg_type", "text");
                map.put("content", message);
                map.put("from", chatName);
                map.put("to", LoginSDKHelper.getInstance().getUserId());
                json = new JSONObject(map);
            }
            Utils.callJSRegisterMethod(AgoraHelper.getInstance().getActivity(), AgoraHelper.getInstance().getReceiveChatMessageCallback(chatName), json.toString());
        }
    }

    //rtm channel
    public static void joinChannelChat(String channelName, String receiveChannelMessageCallback, String joinChannelCallback) {
        LogUtils.d(LOG_TAG + " joinChannelChat channelName: " + channelName + ", onReceiveChannelMessageCallback: " + receiveChannelMessageCallback);
        AgoraHelper.getInstance().setReceiveChannelMessageCallback(receiveChannelMessageCallback);
        AgoraHelper.getInstance().setJoinRtmChannelCallback(joinChannelCallback);
        AgoraHelper.getInstance().getRtm().initChannel(channelName);
    }

    /**
     * Leaves the channel first, then unregisters the message callback on the script side and
     * clears it, so onReceiveChannelMessage stops forwarding.
     */
    public static void leaveChannelChat(String channelName) {
        LogUtils.d(LOG_TAG + " leaveChannelChat: " + channelName);
        AgoraHelper.getInstance().getRtm().leaveChannel(channelName);
        if (!TextUtils.isEmpty(AgoraHelper.getInstance().getReceiveChannelMessageCallback())) {
            Utils.callJSUnregisterMethod(AgoraHelper.getInstance().getActivity(), AgoraHelper.getInstance().getReceiveChannelMessageCallback());
            AgoraHelper.getInstance().setReceiveChannelMessageCallback("");
        }
    }

    /**
     * Takes no channel name. Rtm receives only the sender id and the text.
     */
    public static void sendChannelMessage(String message) {
        LogUtils.d(LOG_TAG + " sendChannelMessage msg: " + message);
        AgoraHelper.getInstance().getRtm().sendChannelMessage(LoginSDKHelper.getInstance().getUserId(), message);
    }

    /**
     * Unlike chat messages, the text is not parsed: it is sent as a string under "msg" next to the
     * sender's "uid".
     */
    public static void onReceiveChannelMessage(String userId, String message) {
        LogUtils.d(LOG_TAG + " onReceiveChannelMessage msg: " + message);
        if (!TextUtils.isEmpty(AgoraHelper.getInstance().getReceiveChannelMessageCallback())) {
            Map<String, String> map = new HashMap<>();
            map.put("uid", userId);
            map.put("msg", message);
            JSONObject json = new JSONObject(map);
            Utils.callJSRegisterMethod(AgoraHelper.getInstance().getActivity(), AgoraHelper.getInstance().getReceiveChannelMessageCallback(), json.toString());
        }
    }

    /**
     * Expects the text of a JSON array of message objects. Malformed text prints a stack trace and
     * returns, so nothing is inserted and no callback is registered.
     */
    public static void insertMessageToDatabase(String messageBody, String callbackName) {
        try {
            LogUtils.d(LOG_TAG + " insertMessageToDatabase messageBody(String): " + messageBody);
            insertMessage(new JSONArray(messageBody), callbackName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each element needs all seven keys. getString turns numbers into their text, and timestamp
     * must then parse as a long while source, destination and status must parse as ints. A
     * JSONException stops the loop, but elements before it are already inserted. A
     * NumberFormatException is not caught by this handler and reaches the caller.
     */
    public static void insertMessage(JSONArray msg, String callbackName) {
        try {
            LogUtils.d(LOG_TAG + " insertMessage messageBody(JSONArray): " + msg);
            for(int i = 0; i < msg.length(); i++) {
                JSONObject jsonObject = msg.getJSONObject(i);
                RtmMessageBean rtmMessageBean = new RtmMessageBean();
                rtmMessageBean.setTimestamp(Long.parseLong(jsonObject.getString("timestamp")));
                rtmMessageBean.setSource(Integer.parseInt(jsonObject.getString("source")));
                rtmMessageBean.setDestination(Integer.parseInt(jsonObject.getString("destination")));
                rtmMessageBean.setMessage(jsonObject.getString("message"));
                rtmMessageBean.setStatus(Integer.parseInt(jsonObject.getString("status")));
                rtmMessageBean.setMsg_type(jsonObject.getString("msg_type"));
                rtmMessageBean.setExtra(jsonObject.getString("extra"));
                RtmDatabaseHelper.getInstance().insertMessage(rtmMessageBean);

                // Registers the result callback under the element's timestamp string so that
                // onInsertMessageToDatabaseResultCallback can find it by the same key.
                AgoraHelper.getInstance().setInsertMessageToDatabaseResultCallback(jsonObject.getString("timestamp"), callbackName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing if no callback is stored for the timestamp. With a stored callback, a null bean
     * only logs; otherwise the bean is serialized with Gson and sent through callJSMethod rather
     * than callJSRegisterMethod.
     */
    public static void onInsertMessageToDatabaseResultCallback(String timestamp, RtmMessageBean rtmMessageBean) {
        if(AgoraHelper.getInstance().getInsertMessageToDatabaseResultCallback(timestamp) != null) {
            if (rtmMessageBean != null) {
                LogUtils.d(LOG_TAG + " onInsertMessageToDatabaseResultCallback: " + rtmMessageBean.toString());
                String resultJson = new Gson().toJson(rtmMessageBean);
                LogUtils.d(LOG_TAG + " onInsertMessageToDatabaseResultCallback resultJson: " + resultJson);
                Utils.callJSMethod(AgoraHelper.getInstance().getActivity(), AgoraHelper.getInstance().getInsertMessageToDatabaseResultCallback(timestamp), resultJson);
            } else {
                LogUtils.d(LOG_TAG + " onInsertMessageToDatabaseResultCallback noooooooo resultJson");
            }
        }
    }

    /**
     * In the background it queries up to specifyNum messages between the peer uid and the current
     * user, passing the current time as the first argument. Both ids are parsed to int there, so a
     * non-numeric id fails inside the task. The list is reversed before it is serialized: a
     * returned [c, b, a] is sent as [a, b, c].
     */
    public static void querySpecifyMessageFromDatabase(String uid, int specifyNum, String callbackName) {
        LogUtils.d(LOG_TAG + " querySpecifyMessageFromDatabase uid: " + uid + " num: " + specifyNum + " callback: " + callbackName);
        new RtmDatabaseTask<List<RtmMessageBean>>() {
            @Override
            protected List<RtmMessageBean> doInBackground() {
                return RtmDatabaseHelper.getInstance().querySpecify(System.currentTimeMillis(), Integer.parseInt(uid), Integer.parseInt(LoginSDKHelper.getInstance().getUserId()), specifyNum);
            }

            @Override
            protected void onPostExecute(List<RtmMessageBean> result) {
                if (!TextUtils.isEmpty(callbackName)) {
                    Collections.reverse(result);
                    LogUtils.d(LOG_TAG + " querySpecifyMessageFromDatabase resultJson: " + result);
                    String resultJson = new Gson().toJson(result);
                    LogUtils.d(LOG_TAG + " querySpecifyMessageFromDatabase resultJson: " + resultJson);
                    Utils.callJSMethod(AgoraHelper.getInstance().getActivity(), callbackName, resultJson);
                }
            }
        }.execute();
    }

    /**
     * Reads the list from queryUnreadNum, then in onPostExecute changes every row with status 1 to
     * status 2 and writes each one back with update. Rows with any other status are left
     * unchanged.
     */
    public static void updateAllUnreadMessageToDatabase(String uid) {
        LogUtils.d(LOG_TAG + " updateAllUnreadMessageToDatabase uid: " + uid);
        new RtmDatabaseTask<List<RtmMessageBean>>() {
            @Override
            protected List<RtmMessageBean> doInBackground() {
                return RtmDatabaseHelper.getInstance().queryUnreadNum(Integer.parseInt(uid),  Integer.parseInt(LoginSDKHelper.getInstance().getUserId()));
            }

            @Override
            protected void onPostExecute(List<RtmMessageBean> result) {
                for (RtmMessageBean rtmMessageBean : result) {
                    if(rtmMessageBean.getStatus() == 1) {
                        rtmMessageBean.setStatus(2);
                        RtmDatabaseHelper.getInstance().update(rtmMessageBean);
                    }
                }
            }
        }.execute();
    }

    /**
     * Looks up rows by the parsed timestamp and overwrites the message text of every row returned.
     * timestamp must parse as a long.
     */
    public static void updateMessageContentToDatabase(String timestamp, String content) {
        LogUtils.d(LOG_TAG + " updateMessageContentToDatabase timestamp: " + timestamp + ", message: " + content);
        new RtmDatabaseTask<List<RtmMessageBean>>() {
            @Override
            protected List<RtmMessageBean> doInBackground() {
                return RtmDatabaseHelper.getInstance().querySpecifyOne(Long.parseLong(timestamp), 1, "asc");
            }

            @Override
            protected void onPostExecute(List<RtmMessageBean> result) {
                for (RtmMessageBean rtmMessageBean : result) {
                    rtmMessageBean.setMessage(content);
                    RtmDatabaseHelper.getInstance().update(rtmMessageBean);
                }
            }
        }.execute();
    }

    /**
     * Sends the whole list that queryNewest returns for the peer and the current user as a Gson
     * JSON array.
     */
    public static void queryNewestMessageFromDatabase(String uid, String callbackName) {
        LogUtils.d(LOG_TAG + " queryNewestMessageFromDatabase uid: " + uid + "callback: " + callbackName);
        new RtmDatabaseTask<List<RtmMessageBean>>() {
            @Override
            protected List<RtmMessageBean> doInBackground() {
                return RtmDatabaseHelper.getInstance().queryNewest(Integer.parseInt(uid), Integer.parseInt(LoginSDKHelper.getInstance().getUserId()));
            }

            @Override
            protected void onPostExecute(List<RtmMessageBean> result) {
                if (!TextUtils.isEmpty(callbackName)) {
                    String resultJson = new Gson().toJson(result);
                    LogUtils.d(LOG_TAG + " queryNewestMessageFromDatabase resultJson: " + resultJson);
                    Utils.callJSMethod(AgoraHelper.getInstance().getActivity(), callbackName, resultJson);
                }
            }
        }.execute();
    }

    /**
     * Runs the same query as queryNewestMessageFromDatabase but sends only a marker: "" when rows
     * exist and the uid itself when there are none. For example, uid "42" with no history sends
     * "42".
     */
    public static void queryExistHistoryMessageFromDatabase(String uid, String callbackName) {
        LogUtils.d(LOG_TAG + " queryExistHistoryMessageFromDatabase uid: " + uid + "callback: " + callbackName);
        new RtmDatabaseTask<List<RtmMessageBean>>() {
            @Override
            protected List<RtmMessageBean> doInBackground() {
                return RtmDatabaseHelper.getInstance().queryNewest(Integer.parseInt(uid), Integer.parseInt(LoginSDKHelper.getInstance().getUserId()));
            }

            @Override
            protected void onPostExecute(List<RtmMessageBean> result) {
                if (!TextUtils.isEmpty(callbackName)) {
                    LogUtils.d(LOG_TAG + " queryExistHistoryMessageFromDatabase result.size(): " + result.size());
                    Utils.callJSMethod(AgoraHelper.getInstance().getActivity(), callbackName, result.size() > 0 ? "" : uid);
                }
            }
        }.execute();
    }

    /**
     * The unread count is the size of the list returned, sent as a string; for example
     * {"uid":"42","unread":"3"}.
     */
    public static void queryUnreadNumFromDatabase(String uid, String callbackName) {
        LogUtils.d(LOG_TAG + " queryUnreadNumFromDatabase uid: " + uid + "callback: " + callbackName);
        new RtmDatabaseTask<List<RtmMessageBean>>() {
            @Override
            protected List<RtmMessageBean> doInBackground() {
                return RtmDatabaseHelper.getInstance().queryUnreadNum(Integer.parseInt(uid),  Integer.parseInt(LoginSDKHelper.getInstance().getUserId()));
            }

            @Override
            protected void onPostExecute(List<RtmMessageBean> result) {
                if (!TextUtils.isEmpty(callbackName)) {
                    LogUtils.d(LOG_TAG + " queryUnreadNumFromDatabase unread: " + result.size());
                    Map<String, String> map = new HashMap<>();
                    map.put("uid", uid);
                    map.put("unread", String.valueOf(result.size()));
                    JSONObject json = new JSONObject(map);
                    Utils.callJSMethod(AgoraHelper.getInstance().getActivity(), callbackName, json.toString());
                }
            }
        }.execute();
    }

    /**
     * Runs on the calling thread, unlike the reads above, which go through RtmDatabaseTask. Both
     * ids are parsed to int.
     */
    public static void deleteSpecifyPerson(String uid) {
        LogUtils.d(LOG_TAG + " deleteSpecifyPerson uid: " + uid);
        RtmDatabaseHelper.getInstance().deleteSpecifyPerson(Integer.parseInt(uid),  Integer.parseInt(LoginSDKHelper.getInstance().getUserId()));
    }

    /**
     * Also runs synchronously on the calling thread, with the current time passed to deleteAll.
     */
    public static void deleteAllMessageFromDatabase() {
        LogUtils.d(LOG_TAG + " deleteAllMessageFromDatabase");
        RtmDatabaseHelper.getInstance().deleteAll(System.currentTimeMillis());
    }

    /**
     * Arms a one-shot voice-activity notification by storing methodName. onUpdateSelfVad fires it
     * at most once.
     */
    public static void updateSelfVad(String callbackName, String methodName) {
        LogUtils.d(LOG_TAG + " updateSelfVad");
        AgoraHelper.getInstance().setUpdateVadCallback(methodName);
    }

    /**
     * Only vad == 1 triggers delivery. The callback is cleared to "" right after the call, so each
     * updateSelfVad call yields at most one {"vad":"1"} notification, and other vad values are
     * ignored.
     */
    public static void onUpdateSelfVad(int vad) {
        LogUtils.v(LOG_TAG + " onUpdateSelfVad vad: " + vad);
        if(vad == 1) {
            if (!TextUtils.isEmpty(AgoraHelper.getInstance().getUpdateVadCallback())) {
                Map<String, String> map = new HashMap<>();
                map.put("vad", String.valueOf(vad));
                JSONObject json = new JSONObject(map);
                Utils.callJSMethod(AgoraHelper.getInstance().getActivity(), AgoraHelper.getInstance().getUpdateVadCallback(), json.toString());
                AgoraHelper.getInstance().setUpdateVadCallback("");
            }
        }
    }

    /**
     * Every argument except filepath and the last is fixed here; the caller's loopback value is
     * passed as the final argument. State changes come back through onAudioMixingStateChanged.
     */
    public static void startAudioMix(String filepath, int loopback) {
        LogUtils.d(LOG_TAG + "start audio mix: " + filepath);
        AgoraHelper.getInstance().getVoice().rtcEngine().startAudioMixing(filepath, false, false, 1, loopback);
    }

    /**
     * This method and the mixing methods that follow call getVoice().rtcEngine() directly, so all
     * of them need initAgora to have run first.
     */
    public static void stopAudioMixing() {
        AgoraHelper.getInstance().getVoice().rtcEngine().stopAudioMixing();
    }

    public static void pauseAudioMix() {
        AgoraHelper.getInstance().getVoice().rtcEngine().pauseAudioMixing();
    }

    public static void resumeAudioMixing() {
        AgoraHelper.getInstance().getVoice().rtcEngine().resumeAudioMixing();
    }

    /**
     * Sets the mixing volume through adjustAudioMixingVolume, separate from the playout-only and
     * publish-only setters below.
     */
    public static void adjustAudioVolume(int value) {
        AgoraHelper.getInstance().getVoice().rtcEngine().adjustAudioMixingVolume(value);
    }

    public static void adjustAudioMixingPlayoutVolume(int value) {
        AgoraHelper.getInstance().getVoice().rtcEngine().adjustAudioMixingPlayoutVolume(value);
    }

    public static void adjustAudioMixingPublishVolume(int value) {
        AgoraHelper.getInstance().getVoice().rtcEngine().adjustAudioMixingPublishVolume(value);
    }

    /**
     * Returns the playout volume of the mixed audio; the published volume is read with
     * getAudioMixingPublishVolume.
     */
    public static int getAudioVolume() {
        return AgoraHelper.getInstance().getVoice().rtcEngine().getAudioMixingPlayoutVolume();
    }

    public static int getAudioMixingPublishVolume() {
        return AgoraHelper.getInstance().getVoice().rtcEngine().getAudioMixingPublishVolume();
    }

    public static int getAudioMixingDuration() {
        return AgoraHelper.getInstance().getVoice().rtcEngine().getAudioMixingDuration();
    }

    /**
     * Reads the playback position of the current mixing file from the engine. setAudioPosition
     * below moves it.
     */
    public static int getAudioCurrentPosition() {
        return AgoraHelper.getInstance().getVoice().rtcEngine().getAudioMixingCurrentPosition();
    }

    /**
     * Logs the engine's return code for the seek, which is the only feedback the caller gets,
     * since the method returns nothing.
     */
    public static void setAudioPosition(final int position) {
        LogUtils.d(LOG_TAG + "set audio position " + position);
        int result = AgoraHelper.getInstance().getVoice().rtcEngine().setAudioMixingPosition(position);
        LogUtils.d(LOG_TAG + "set audio position " + result);
    }

    /**
     * Passes the pitch value to the engine's setAudioMixingPitch.
     */
    public static void setAudioMixingPitch(int pitch) {
        AgoraHelper.getInstance().getVoice().rtcEngine().setAudioMixingPitch(pitch);
    }

    /**
     * The engine's error code is sent under the key "reason", for example
     * {"state":"710","reason":"0"}.
     */
    public static void onAudioMixingStateChanged(int state, int errorCode) {
        LogUtils.d(LOG_TAG + " onAudioMixingStateChanged: state " + state + " errorCode " + errorCode);
        if (!TextUtils.isEmpty(AgoraHelper.getInstance().getAudioMixingStateChangedCallback())) {
            Map<String, String> map = new HashMap<>();
            map.put("state", String.valueOf(state));
            map.put("reason", String.valueOf(errorCode));
            JSONObject json = new JSONObject(map);
            Utils.callJSRegisterMethod(AgoraHelper.getInstance().getActivity(), AgoraHelper.getInstance().getAudioMixingStateChangedCallback(), json.toString());
        }
    }

    /**
     * Returns a JSON array of folders, each with "url" (the folder path ending in "/") and
     * "musicList" entries of {name, songLength}. On API 23 and later without read permission, it
     * starts the request and returns {"error": "noPermission"} instead of an array.
     */
    public static String getAllSongs() {
        LogUtils.d("getAllSongs");
        JSONArray allSongs = new JSONArray();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasPermission = ContextCompat.checkSelfPermission(AgoraHelper.getInstance().getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
            if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(AgoraHelper.getInstance().getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, LOCAL_STORAGE_REQUEST_PERMISSION);
                return "{\"error\": \"noPermission\"}";
            }
        }
        Cursor cursor = null;
        try {
            // Rows are ordered by TITLE_KEY. A null cursor makes moveToNext throw, which the catch
            // below handles, so the result is "[]".
            cursor = AgoraHelper.getInstance().getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Media.TITLE_KEY);
            while (cursor.moveToNext()) {
                LogUtils.d("go in while");
                // MediaStore reports DURATION in milliseconds, so songLength is sent in
                // milliseconds.
                int length = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                // only tracks longer than 10 seconds, grouped by their directory
                if (length > 10000) {
                    String absolutePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                    // Strips the file name to get its folder: "/storage/emulated/0/Music/a.mp3"
                    // splits into "", "storage", "emulated", "0", "Music", "a.mp3" and rebuilds as
                    // "/storage/emulated/0/Music/". A path with no "/" leaves url as "".
                    String[] urlArr = absolutePath.split("/");
                    StringBuilder url = new StringBuilder();
                    if (urlArr.length > 1) {
                        for (int part = 0; part < urlArr.length - 1; part++) {
                            url.append(urlArr[part]).append("/");
                        }
                    }
                    int index;
                    // Linear search for an existing group with the same folder. If none matches,
                    // index ends equal to the array length.
                    for (index = 0; index < allSongs.length(); index++) {
                        if (allSongs.optJSONObject(index).getString("url").equals(url.toString())) {
                            break;
                        }
                    }
                    // A new group is appended at exactly the index the search stopped on, so the
                    // optJSONObject(index) below finds either the existing group or the new one.
                    if (index == allSongs.length()) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("url", url.toString());
                        jsonObject.put("musicList", new JSONArray());
                        allSongs.put(jsonObject);
                    }
                    JSONArray musicList = allSongs.optJSONObject(index).optJSONArray("musicList");
                    JSONObject musicJson = new JSONObject();
                    // Uses DISPLAY_NAME, the file's display name, rather than the track title.
                    String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                    musicJson.put("name", name);
                    musicJson.put("songLength", length);
                    musicList.put(musicJson);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        LogUtils.d("getAllSongs allStr" + allSongs.toString());
        return allSongs.toString();
    }
}
