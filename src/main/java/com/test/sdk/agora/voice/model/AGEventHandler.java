/*
 * Callbacks for voice-channel events, which VoiceEventHandler relays from the engine.
 */
package com.test.sdk.agora.voice.model;

import io.agora.rtc.IRtcEngineEventHandler;

public interface AGEventHandler {
    void onJoinChannelSuccess(String channel, int uid, int elapsed);

    void onUserOffline(int uid, int reason);

    /**
     * Also raised when the engine requests a token, through VoiceEventHandler.onRequestToken.
     */
    void onTokenExpired();

    void onClientRoleChanged(int oldRole, int newRole);

    /**
     * VoiceEventHandler fills the second value with the engine's elapsed time.
     */
    void onUserJoined(int uid, int reason);

    void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume);

    void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats);

    void onConnectionStateChanged(int state, int reason);

    void onRemoteAudioStateChanged(int uid, int state);

    void onExtraCallback(int type, Object... data);

    void onAudioMixingStateChanged(int state, int errorCode);
}
