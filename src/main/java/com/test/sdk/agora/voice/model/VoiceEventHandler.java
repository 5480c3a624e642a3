/*
 * Fans the voice engine's callbacks out to any number of AGEventHandler instances, renaming or
 * trimming some events on the way. Engine callbacks not overridden here never reach the handlers.
 */
package com.test.sdk.agora.voice.model;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The engine's event handler: passes each event on to every added AGEventHandler.
 */
public class VoiceEventHandler extends IRtcEngineEventHandler {
    /**
     * A set, so a handler added twice still gets each event once; copy-on-write lets handlers be
     * added while an event is being delivered.
     */
    private final Set<AGEventHandler> mHandlers = new CopyOnWriteArraySet<>();

    public void addEventHandler(AGEventHandler handler) {
        mHandlers.add(handler);
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        for (AGEventHandler handler : mHandlers) handler.onJoinChannelSuccess(channel, uid, elapsed);
    }

    @Override
    public void onLeaveChannel(RtcStats stats) {
        for (AGEventHandler handler : mHandlers) handler.onLeaveChannel(stats);
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        // elapsed goes into the parameter that AGEventHandler names reason.
        for (AGEventHandler handler : mHandlers) handler.onUserJoined(uid, elapsed);
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        for (AGEventHandler handler : mHandlers) handler.onUserOffline(uid, reason);
    }

    @Override
    public void onRequestToken() {
        // The engine's token request reaches the handlers as onTokenExpired.
        for (AGEventHandler handler : mHandlers) handler.onTokenExpired();
    }

    @Override
    public void onClientRoleChanged(int oldRole, int newRole) {
        for (AGEventHandler handler : mHandlers) handler.onClientRoleChanged(oldRole, newRole);
    }

    @Override
    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
        for (AGEventHandler handler : mHandlers) handler.onAudioVolumeIndication(speakers, totalVolume);
    }

    @Override
    public void onConnectionStateChanged(int state, int reason) {
        for (AGEventHandler handler : mHandlers) handler.onConnectionStateChanged(state, reason);
    }

    @Override
    public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
        // reason and elapsed are dropped, so handlers see only uid and state.
        for (AGEventHandler handler : mHandlers) handler.onRemoteAudioStateChanged(uid, state);
    }

    @Override
    public void onAudioMixingStateChanged(int state, int errorCode) {
        for (AGEventHandler handler : mHandlers) handler.onAudioMixingStateChanged(state, errorCode);
    }
}
