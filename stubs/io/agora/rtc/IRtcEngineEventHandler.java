// Stand-in for the Agora RTC voice engine's event handler (the engine is not served): the events the engine
// stand-in raises, each a no-op unless overridden.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {
    public static class AudioVolumeInfo {
        public int uid;
        public int volume;
        public int vad;
    }

    /**
     * Carries no fields here; Agora's RtcStats holds call statistics such as totalDuration,
     * txBytes and rxBytes.
     */
    public static class RtcStats {
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {}
    public void onLeaveChannel(RtcStats stats) {}
    public void onUserJoined(int uid, int elapsed) {}
    public void onUserOffline(int uid, int reason) {}
    public void onRequestToken() {}
    public void onClientRoleChanged(int oldRole, int newRole) {}
    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {}
    public void onConnectionStateChanged(int state, int reason) {}
    public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {}
    public void onAudioMixingStateChanged(int state, int errorCode) {}
}
