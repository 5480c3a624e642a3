/*
 * Wraps a voice engine for joining, leaving and managing audio channels, and relays the engine's
 * callbacks to AgoraHelper as an AGEventHandler. initWorkerThread must run first, because every
 * other engine call reaches the RtcEngine, its config and its event handler through the single
 * WorkerThread it creates. Join and leave calls go to the worker, and results come back through
 * the overridden callbacks, which update local state (the role flag and the set of muted remote
 * users) before notifying AgoraHelper. Activity lifecycle hooks register the headset receiver on
 * resume and, on destroy, leave the channel, destroy the engine and unregister that receiver.
 */
package com.test.sdk.agora.voice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.test.sdk.AgoraHelper;
import com.test.sdk.GASDKHelper;
import com.test.sdk.LogUtils;
import com.test.sdk.LoginSDKHelper;
import com.test.sdk.agora.voice.model.AGEventHandler;
import com.test.sdk.agora.voice.model.CurrentUserSettings;
import com.test.sdk.agora.voice.model.EngineConfig;
import com.test.sdk.agora.voice.model.HeadsetPlugReceiver;
import com.test.sdk.agora.voice.model.VoiceEventHandler;
import com.test.sdk.agora.voice.model.WorkerThread;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class Voice implements AGEventHandler {
    private static final String LOG_TAG = Voice.class.getSimpleName();
    /**
     * Static, so every Voice instance shares the same settings object.
     */
    public static final CurrentUserSettings mAudioSettings = new CurrentUserSettings();
    private WorkerThread mWorkerThread;
    /**
     * Records the last value passed to muteLocal.
     */
    private volatile boolean mAudioMuted = false;
    /**
     * Starts true and is changed only in onClientRoleChanged; setClientRole reads it to decide
     * whether a role request needs the engine at all.
     */
    private boolean audienceTag = true;
    /**
     * Remote uids muted through setOtherUserMute, so isUserMuted can answer without asking the
     * engine; emptied on every join and leave.
     */
    private HashSet<Integer> muteSet = new HashSet<>();
    private HeadsetPlugReceiver mHeadsetPlugReceiver;

    /**
     * Synchronized with getWorkerThread, so concurrent callers create and start at most one
     * worker, and waitForReady runs before the lock is released.
     */
    public synchronized void initWorkerThread() {
        if (mWorkerThread == null) {
            mWorkerThread = new WorkerThread(AgoraHelper.getInstance().getActivity().getApplicationContext());
            mWorkerThread.start();

            mWorkerThread.waitForReady();
        }
    }

    public synchronized WorkerThread getWorkerThread() {
        return mWorkerThread;
    }

    public RtcEngine rtcEngine() {
        return getWorkerThread().getRtcEngine();
    }

    public final WorkerThread worker() {
        return getWorkerThread();
    }

    public final EngineConfig config() {
        return getWorkerThread().getEngineConfig();
    }

    public final VoiceEventHandler event() {
        return getWorkerThread().eventHandler();
    }


    /**
     * A non-null receiver means one is already registered, so repeated calls register nothing new
     * until onActivityDestroy clears the field.
     */
    public void registerHeadsetReceiver() {
        LogUtils.d(LOG_TAG + " registerHeadsetReceiver");
        if (mHeadsetPlugReceiver != null) {
            return;
        }
        mHeadsetPlugReceiver = new HeadsetPlugReceiver(new HeadsetPlugReceiver.HeadsetPlugListener() {

            @Override
            public void onHeadsetPlug(boolean flag) {
                // When flag is true, routing depends on the Bluetooth headset profile: connected
                // turns the speakerphone off, and any other state turns it on. When flag is false,
                // the speakerphone is turned off.
                if (flag) {
                    BluetoothAdapter blueAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (BluetoothProfile.STATE_CONNECTED == blueAdapter.getProfileConnectionState(BluetoothProfile.HEADSET)) {
                        LogUtils.d(LOG_TAG + " registerHeadsetReceiver 蓝牙设备输出");
                        rtcEngine().setEnableSpeakerphone(false);
                    } else if (blueAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_DISCONNECTED) {
                        LogUtils.d(LOG_TAG + " registerHeadsetReceiver 外放");
                        rtcEngine().setEnableSpeakerphone(true);
                    } else {
                        LogUtils.d(LOG_TAG + " registerHeadsetReceiver 外放");
                        rtcEngine().setEnableSpeakerphone(true);
                    }
                } else {
                    LogUtils.d(LOG_TAG + " registerHeadsetReceiver 耳机输出");
                    rtcEngine().setEnableSpeakerphone(false);
                }
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        // Listens for both wired plug events and Bluetooth headset connection changes, so either
        // kind of device switch re-runs the routing above.
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        AgoraHelper.getInstance().getActivity().registerReceiver(mHeadsetPlugReceiver, filter);
    }

    /**
     * joinRoomChannel
     * 加入房间频道
     *
     * @param uid:   用户 id，为空时传 0
     * @param room:  频道名
     * @param token: 频道 token
     */
    public void joinRoomChannel(String uid, String room, String token) {
        // Clears the local mute records before joining, since mutes from the previous channel do
        // not carry over. A null or empty uid joins as 0; a non-numeric uid makes Integer.parseInt
        // throw before the join is attempted.
        muteSet.clear();
        worker().joinChannel(room, TextUtils.isEmpty(uid) ? 0 : Integer.parseInt(uid), token, "RoomVoiceCall");
    }

    /**
     * leaveRoomChannel
     * 离开房间
     */
    public void leaveRoomChannel() {
        muteSet.clear();
        // Leaves whatever channel the engine config currently holds.
        worker().leaveChannel(config().mChannel);
    }


    /**
     * Does nothing, including no change to muteSet, while the worker has no engine. Otherwise the
     * set is updated first and the engine is then told to mute or unmute that uid.
     */
    public void setOtherUserMute(int uid, boolean mute) {
        if (rtcEngine() != null) {
            if (mute) {
                muteSet.add(uid);
            } else {
                muteSet.remove(uid);
            }
            rtcEngine().muteRemoteAudioStream(uid, mute);
        }
    }

    public boolean isUserMuted(int uid) {
        return muteSet.contains(uid);
    }

    /**
     * joinLiveChannel
     * 加入直播频道
     * <p>
     * uid:      用户 id
     * channel:  频道名
     * token:    频道 token
     */
    public void joinLiveChannel(int uid, String channel, String token) {
        muteSet.clear();
        // Unmutes the local microphone before each live join, so a mute from an earlier session
        // does not persist.
        muteLocal(false);
        worker().joinChannel(channel, uid, token, "OpenVoiceCall");
    }

    /**
     * 更新token
     * @param channel
     * @param token
     */
    public void refreshToken(String channel, String token) {
        worker().renewToken(token);
    }

    public void setClientRole(int clientRole) {
        LogUtils.d(LOG_TAG + " Voice setClientRole: " + clientRole);
        // The engine is skipped when the requested role already matches audienceTag, and the
        // change callback is fired directly with the same old and new role. For example, the first
        // call with CLIENT_ROLE_AUDIENCE takes this branch because audienceTag starts true. A
        // later CLIENT_ROLE_BROADCASTER request falls through to configEngine, and the flag flips
        // only when the engine's callback arrives.
        if (clientRole == Constants.CLIENT_ROLE_AUDIENCE && audienceTag) {
            LogUtils.d(LOG_TAG + " Voice section 1: ");
            onClientRoleChanged(Constants.CLIENT_ROLE_AUDIENCE, Constants.CLIENT_ROLE_AUDIENCE);
        } else if (clientRole == Constants.CLIENT_ROLE_BROADCASTER && !audienceTag) {
            LogUtils.d(LOG_TAG + " Voice section 2: ");
            onClientRoleChanged(Constants.CLIENT_ROLE_BROADCASTER, Constants.CLIENT_ROLE_BROADCASTER);
        } else {
            LogUtils.d(LOG_TAG + " Voice section 3: ");
            worker().configEngine(clientRole);
        }
    }

    public boolean isBroadcaster() {
        return isBroadcaster(config().mClientRole);
    }

    private boolean isBroadcaster(int cRole) {
        return cRole == Constants.CLIENT_ROLE_BROADCASTER;
    }

    public void leaveLiveChannel() {                                                //离开直播
        muteSet.clear();
        worker().leaveChannel(config().mChannel);
    }

    public void onActivityStop() {

    }

    /**
     * The flag is stored even when the engine is missing; only the engine call is skipped in that
     * case.
     */
    public void muteLocal(boolean muted) {                                          //是否禁言
        mAudioMuted = muted;
        if (rtcEngine() != null) {
            LogUtils.e(LOG_TAG + " muteLocal: " + muted);
            rtcEngine().muteLocalAudioStream(muted);
        }
    }

    /**
     * muteAll
     * 静音所有用户
     */
    public void muteAll(boolean isVenue) {                                          // 静音所有用户
        if (rtcEngine() != null) {
            LogUtils.e(LOG_TAG + " muteAll: " + isVenue);
            rtcEngine().muteAllRemoteAudioStreams(isVenue);
        }
    }

    public boolean isSpeakerphoneEnabled() {                                        // true 外放，false 听筒
        return rtcEngine().isSpeakerphoneEnabled();
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {        // 加入频道回调
        // Masking with 0xFFFFFFFFL prints the uid as an unsigned 32-bit value, so a uid of -1 is
        // logged as 4294967295.
        LogUtils.d(LOG_TAG + " onJoinChannelSuccess " + channel + " " + (uid & 0xFFFFFFFFL) + " " + elapsed);
        AgoraHelper.onJoinChannelSuccess(channel, uid, elapsed);                                   //发送回调
    }

    /**
     * onUserOffline
     * @param uid     远端用户/主播 UID
     * @param reason
     *    远端用户/主播离线原因:
     *    1、USER_OFFLINE_QUIT = 0:  用户主动离开；
     *    2、USER_OFFLINE_DROPPED = 1:  超时掉线；
     *    3、USER_OFFLINE_BECOME_AUDIENCE = 2:  用户身份从主播切换为观众；
     */
    @Override
    public void onUserOffline(int uid, int reason) {
        LogUtils.d(LOG_TAG + " onUserOffline " + (uid & 0xFFFFFFFFL) + " " + reason);
        // Only a switch to audience is forwarded. A user who quits while locally muted is removed
        // from muteSet and unmuted, so a later return starts unmuted. Dropped users keep their
        // mute entry.
        if (reason == Constants.USER_OFFLINE_BECOME_AUDIENCE) {
            AgoraHelper.onUserOffline(uid);
        } else if (reason == Constants.USER_OFFLINE_QUIT && muteSet.contains(uid)) {
            muteSet.remove(uid);
            rtcEngine().muteRemoteAudioStream(uid, false);
        }
    }

    /**
     * onTokenExpired
     * token过期回调
     */
    @Override
    public void onTokenExpired() {
        LogUtils.d(LOG_TAG + " onTokenExpired");
        AgoraHelper.onNeedRefreshToken();
    }

    /**
     * onClientRoleChanged
     * 客户端角色发生变化回调
     *
     * @param oldRole, newRole = CLIENT_ROLE_BROADCASTER || CLIENT_ROLE_AUDIENCE
     */
    @Override
    public void onClientRoleChanged(int oldRole, int newRole) {
        LogUtils.d(LOG_TAG + " Role changed from " + oldRole + " to " + newRole);
        // Roles other than audience or broadcaster leave audienceTag unchanged but are still
        // forwarded.
        if (newRole == Constants.CLIENT_ROLE_AUDIENCE) {
            audienceTag = true;
        } else if (newRole == Constants.CLIENT_ROLE_BROADCASTER) {
            audienceTag = false;
        }
        AgoraHelper.onClientRoleChanged(oldRole, newRole);
    }

    @Override
    public void onUserJoined(int uid, int reason) {
        LogUtils.d(LOG_TAG + " onUserJoined " + uid);
        AgoraHelper.onUserJoined(uid);
    }

    @Override
    public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
        // A report with exactly one entry whose uid is 0 is taken as the local user's volume and
        // voice-activity value. Every other report, including a mix of local and remote entries,
        // goes out whole as other users' volumes.
        if (speakers.length == 1 && speakers[0].uid == 0) {
            // local
            AgoraHelper.onSelfVolumeUpdate(totalVolume, speakers[0].vad);
            AgoraHelper.onUpdateSelfVad(speakers[0].vad);
        } else {
            AgoraHelper.onOthersVolumeUpdate(speakers);
        }
    }

    /**
     * onLeaveChannel
     * @param stats
     * 离开房间回调，里面包含通话信息
     */
    @Override
    public void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats) {
        LogUtils.d(LOG_TAG + " onLeaveChannel " + stats);
        AgoraHelper.onLeaveChannel();
    }

    /**
     * onConnectionStateChanged
     * 连接状态变化回调，上报统计后通知上层
     * @param state  连接状态
     * @param reason 状态变化原因
     */
    @Override
    public void onConnectionStateChanged(int state, int reason) {
        LogUtils.d(LOG_TAG + " onConnectionStateChanged, state: " + state + " reason: " + reason);
        Map<String, String> params = new HashMap<>();
        String siteId = LoginSDKHelper.getInstance().getUserId();
        // Falls back to "0" when there is no logged-in user id. The map's toString result, for
        // example {userId=0, state=3, reason=1} in whatever order the HashMap yields, is what gets
        // tracked.
        params.put("userId", TextUtils.isEmpty(siteId) ? 0 + "" : siteId);
        params.put("state", String.valueOf(state));
        params.put("reason", String.valueOf(reason));
        GASDKHelper.trackEvent("track", "agora_rtc_state_changed", params.toString());

        AgoraHelper.onKickChannel(state, reason);
    }

    @Override
    public void onRemoteAudioStateChanged(int uid, int state) {
        LogUtils.d(LOG_TAG + " onRemoteAudioStateChanged " + (uid & 0xFFFFFFFFL) + " " + state);
        AgoraHelper.onRemoteAudioStateChanged(uid, state);
    }

    @Override
    public void onExtraCallback(int type, Object... data) {
    }

    //Activity resume回调
    public void onActivityResume() {
        // The receiver is registered on the first resume and stays until destroy.
        registerHeadsetReceiver();
    }

    //Activity destory回调
    public void onActivityDestroy() {
        // The channel is left while the engine and config still exist; RtcEngine.destroy comes
        // after, because leaveLiveChannel reads config().mChannel through the worker.
        leaveLiveChannel();
        RtcEngine.destroy();
        if (mHeadsetPlugReceiver != null) {
            AgoraHelper.getInstance().getActivity().unregisterReceiver(mHeadsetPlugReceiver);
            // Clearing the field lets the next onActivityResume register a fresh receiver.
            mHeadsetPlugReceiver = null;
        }
    }

    //播放背景音乐状态改变回调
    @Override
    public void onAudioMixingStateChanged(int state, int errorCode) {
        LogUtils.d(LOG_TAG + " onAudioMixingStateChanged " + state + "  errorCode " + errorCode);
        AgoraHelper.onAudioMixingStateChanged(state, errorCode);
    }
}
