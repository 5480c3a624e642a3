// Stand-in for the Agora RTC voice engine (not served): engines made in one process share channels through a
// static registry, so a second engine plays another player. Joins, leaves, role changes, mutes and volume reports
// reach the other engines' handlers. speak(level) stands for what the microphone picks up; expireToken() and
// connectionChanged(..) raise what the voice cloud would. Audio mixing plays no sound; it keeps state and position.
package io.agora.rtc;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import static io.agora.rtc.Constants.*;

public class RtcEngine {
    private static final int PROFILE_COMMUNICATION = 0, CONNECTING = 2, CONNECTED = 3, DISCONNECTED = 1, FAILED = 5, USER_OFFLINE_DROPPED = 1,
            JOIN_SUCCESS = 1, LEAVE_CHANNEL = 5, AUDIO_STOPPED = 0, AUDIO_DECODING = 2, REASON_MUTED = 5,
            REASON_UNMUTED = 6, REASON_OFFLINE = 7, MIXING_PLAY = 710, MIXING_PAUSED = 711, MIXING_STOPPED = 713,
            MIXING_ERROR = 714, MIXING_CAN_NOT_OPEN = 701, ERR_NOT_READY = 3;
    private static final Object LOCK = new Object();
    private static final List<RtcEngine> ENGINES = new ArrayList<>();
    private static final Map<String, List<RtcEngine>> CHANNELS = new HashMap<>();
    private static final Random RANDOM = new Random();
    private static final ScheduledExecutorService TICKER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "RtcEngineTicker");
        t.setDaemon(true);
        return t;
    });

    private final IRtcEngineEventHandler handler;
    private int profile = PROFILE_COMMUNICATION;
    private int role = CLIENT_ROLE_AUDIENCE;
    private String channel;
    private int uid;
    private long joinedAt;
    private boolean localMuted, allRemoteMuted, speakerphone = true, reportVad;
    private final Set<Integer> mutedRemotes = new HashSet<>();
    private int level;
    private ScheduledFuture<?> volumeTask;
    private int mixState = MIXING_STOPPED;
    private long mixStart;
    private int mixBase, mixDuration, playoutVolume = 100, publishVolume = 100;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        if (context == null || TextUtils.isEmpty(appId)) throw new IllegalArgumentException("invalid app id");
        // A new engine on every call lets one process hold several players; Agora supports only
        // one engine per app.
        RtcEngine engine = new RtcEngine(handler);
        synchronized (LOCK) {
            ENGINES.add(engine);
        }
        return engine;
    }

    /** Leaves and releases every engine of this process. */
    public static void destroy() {
        synchronized (LOCK) {
            for (RtcEngine engine : new ArrayList<>(ENGINES)) {
                engine.leaveChannel();
                if (engine.volumeTask != null) engine.volumeTask.cancel(false);
            }
            ENGINES.clear();
        }
    }

    public int setChannelProfile(int profile) {
        this.profile = profile;
        return 0;
    }

    private boolean sends() {
        return profile == PROFILE_COMMUNICATION || role == CLIENT_ROLE_BROADCASTER;
    }

    private List<RtcEngine> others() {
        List<RtcEngine> list = new ArrayList<>(CHANNELS.getOrDefault(channel, new ArrayList<>()));
        list.remove(this);
        return list;
    }

    private int elapsed() {
        return (int) (System.currentTimeMillis() - joinedAt);
    }

    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        synchronized (LOCK) {
            if (channel != null) return -5;
            if (TextUtils.isEmpty(channelName)) return -2;
            channel = channelName;
            uid = optionalUid != 0 ? optionalUid : 1 + RANDOM.nextInt(Integer.MAX_VALUE - 1);
            joinedAt = System.currentTimeMillis();
            // The token is never checked, and the connection, join and peer callbacks all run on
            // the caller's thread, holding LOCK, before joinChannel returns; Agora checks the
            // token with its servers and raises these callbacks later on its own thread.
            handler.onConnectionStateChanged(CONNECTING, 0);
            handler.onConnectionStateChanged(CONNECTED, JOIN_SUCCESS);
            handler.onJoinChannelSuccess(channel, uid, 0);
            for (RtcEngine other : others()) {
                if (other.sends()) {
                    handler.onUserJoined(other.uid, 0);
                    if (!other.localMuted) handler.onRemoteAudioStateChanged(other.uid, AUDIO_DECODING, 0, 0);
                }
            }
            CHANNELS.computeIfAbsent(channel, k -> new ArrayList<>()).add(this);
            if (sends()) startSending();
            return 0;
        }
    }

    public int leaveChannel() {
        synchronized (LOCK) {
            if (channel == null) return 0;
            if (sends()) stopSending(USER_OFFLINE_QUIT);
            CHANNELS.get(channel).remove(this);
            if (CHANNELS.get(channel).isEmpty()) CHANNELS.remove(channel);
            channel = null;
            mutedRemotes.clear();
            // Raised before leaveChannel returns and with an empty RtcStats, whereas Agora raises
            // it once the leave completes, carrying the call's statistics.
            handler.onLeaveChannel(new IRtcEngineEventHandler.RtcStats());
            handler.onConnectionStateChanged(DISCONNECTED, LEAVE_CHANNEL);
            return 0;
        }
    }

    /** Host side: the connection to the voice cloud changes, e.g. banned by the server (5, 3). */
    public void connectionChanged(int state, int reason) {
        synchronized (LOCK) {
            if ((state == DISCONNECTED || state == FAILED) && channel != null) {
                if (sends()) stopSending(USER_OFFLINE_DROPPED);
                CHANNELS.get(channel).remove(this);
                if (CHANNELS.get(channel).isEmpty()) CHANNELS.remove(channel);
                channel = null;
            }
            handler.onConnectionStateChanged(state, reason);
        }
    }

    private void startSending() {
        for (RtcEngine other : others()) {
            other.handler.onUserJoined(uid, other.elapsed());
            if (!localMuted) other.handler.onRemoteAudioStateChanged(uid, AUDIO_DECODING, 0, other.elapsed());
        }
    }

    private void stopSending(int reason) {
        for (RtcEngine other : others()) {
            other.handler.onRemoteAudioStateChanged(uid, AUDIO_STOPPED, REASON_OFFLINE, other.elapsed());
            other.handler.onUserOffline(uid, reason);
        }
    }

    public int setClientRole(int newRole) {
        if (newRole != CLIENT_ROLE_BROADCASTER && newRole != CLIENT_ROLE_AUDIENCE) return -2;
        synchronized (LOCK) {
            int oldRole = role;
            boolean sent = sends();
            role = newRole;
            if (channel != null && oldRole != newRole) {
                handler.onClientRoleChanged(oldRole, newRole);
                if (!sent && sends()) startSending();
                if (sent && !sends()) stopSending(USER_OFFLINE_BECOME_AUDIENCE);
            }
            return 0;
        }
    }

    public int renewToken(String token) {
        // Only checks that the token is non-empty; Agora sends it to its servers to renew the
        // session.
        return TextUtils.isEmpty(token) ? -2 : 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        synchronized (LOCK) {
            if (channel != null && sends() && muted != localMuted) {
                for (RtcEngine other : others()) {
                    other.handler.onRemoteAudioStateChanged(uid, muted ? AUDIO_STOPPED : AUDIO_DECODING,
                            muted ? REASON_MUTED : REASON_UNMUTED, other.elapsed());
                }
            }
            localMuted = muted;
            return 0;
        }
    }

    public int muteRemoteAudioStream(int uid, boolean muted) {
        synchronized (LOCK) {
            // Only keeps that uid out of this engine's volume reports; Agora stops receiving that
            // user's audio.
            if (muted) mutedRemotes.add(uid); else mutedRemotes.remove(uid);
            return 0;
        }
    }

    public int muteAllRemoteAudioStreams(boolean muted) {
        // Only drops remote speakers from the volume reports; Agora stops receiving all remote
        // audio.
        allRemoteMuted = muted;
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        // Only stores the flag; Agora switches the audio route between speakerphone and earpiece.
        speakerphone = enabled;
        return 0;
    }

    public boolean isSpeakerphoneEnabled() {
        return speakerphone;
    }

    /** Reports the volumes every interval ms while in a channel; 0 or less turns the reports off. */
    public int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        synchronized (LOCK) {
            // smooth is ignored, so each report gives exactly the level set by speak; Agora uses
            // it to smooth the reported volumes.
            this.reportVad = reportVad;
            if (volumeTask != null) volumeTask.cancel(false);
            volumeTask = interval > 0 ? TICKER.scheduleAtFixedRate(this::reportVolumes, interval, interval, TimeUnit.MILLISECONDS) : null;
            return 0;
        }
    }

    private void reportVolumes() {
        synchronized (LOCK) {
            if (channel == null) return;
            IRtcEngineEventHandler.AudioVolumeInfo self = new IRtcEngineEventHandler.AudioVolumeInfo();
            self.volume = localMuted || !sends() ? 0 : level;
            self.vad = reportVad && level > 0 && !localMuted ? 1 : 0;
            handler.onAudioVolumeIndication(new IRtcEngineEventHandler.AudioVolumeInfo[]{self}, self.volume);
            List<IRtcEngineEventHandler.AudioVolumeInfo> speakers = new ArrayList<>();
            int total = 0;
            for (RtcEngine other : others()) {
                if (!other.sends() || other.localMuted || other.level <= 0 || allRemoteMuted || mutedRemotes.contains(other.uid)) continue;
                IRtcEngineEventHandler.AudioVolumeInfo info = new IRtcEngineEventHandler.AudioVolumeInfo();
                info.uid = other.uid;
                info.volume = other.level;
                total = Math.min(255, total + other.level);
                speakers.add(info);
            }
            if (!speakers.isEmpty()) handler.onAudioVolumeIndication(speakers.toArray(new IRtcEngineEventHandler.AudioVolumeInfo[0]), total);
        }
    }

    /** Host side: the level (0-255) the microphone picks up from now on. */
    public void speak(int level) {
        this.level = level;
    }

    /** Host side: the voice cloud finds this engine's token expired. */
    public void expireToken() {
        handler.onRequestToken();
    }

    public int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle, int startPos) {
        synchronized (LOCK) {
            if (filePath == null || !new File(filePath).canRead()) {
                mixState = MIXING_STOPPED;
                handler.onAudioMixingStateChanged(MIXING_ERROR, MIXING_CAN_NOT_OPEN);
                return 0;
            }
            mixDuration = -1;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(filePath);
                mixDuration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } catch (RuntimeException ignored) {
            } finally {
                try { retriever.release(); } catch (Exception ignored) { }
            }
            // loopback, replace and cycle are ignored, and playback never ends by itself: the
            // position stops at the duration while the state stays playing, where Agora reports
            // mixing stopped once its cycles finish.
            mixBase = Math.max(0, startPos);
            mixStart = System.currentTimeMillis();
            setMixState(MIXING_PLAY);
            return 0;
        }
    }

    private void setMixState(int state) {
        mixState = state;
        handler.onAudioMixingStateChanged(state, 0);
    }

    public int stopAudioMixing() {
        synchronized (LOCK) {
            if (mixState != MIXING_STOPPED) setMixState(MIXING_STOPPED);
            return 0;
        }
    }

    public int pauseAudioMixing() {
        synchronized (LOCK) {
            if (mixState != MIXING_PLAY) return -ERR_NOT_READY;
            mixBase = getAudioMixingCurrentPosition();
            setMixState(MIXING_PAUSED);
            return 0;
        }
    }

    public int resumeAudioMixing() {
        synchronized (LOCK) {
            if (mixState != MIXING_PAUSED) return -ERR_NOT_READY;
            mixStart = System.currentTimeMillis();
            setMixState(MIXING_PLAY);
            return 0;
        }
    }

    public int adjustAudioMixingVolume(int volume) {
        adjustAudioMixingPlayoutVolume(volume);
        return adjustAudioMixingPublishVolume(volume);
    }

    public int adjustAudioMixingPlayoutVolume(int volume) {
        if (volume < 0 || volume > 100) return -2;
        playoutVolume = volume;
        return 0;
    }

    public int adjustAudioMixingPublishVolume(int volume) {
        if (volume < 0 || volume > 100) return -2;
        publishVolume = volume;
        return 0;
    }

    public int getAudioMixingPlayoutVolume() {
        return playoutVolume;
    }

    public int getAudioMixingPublishVolume() {
        return publishVolume;
    }

    public int getAudioMixingDuration() {
        return mixState == MIXING_STOPPED ? -ERR_NOT_READY : mixDuration;
    }

    public int getAudioMixingCurrentPosition() {
        synchronized (LOCK) {
            if (mixState == MIXING_STOPPED) return -ERR_NOT_READY;
            long position = mixBase + (mixState == MIXING_PLAY ? System.currentTimeMillis() - mixStart : 0);
            return (int) (mixDuration >= 0 ? Math.min(position, mixDuration) : position);
        }
    }

    public int setAudioMixingPosition(int pos) {
        synchronized (LOCK) {
            if (mixState == MIXING_STOPPED) return -ERR_NOT_READY;
            if (pos < 0 || (mixDuration >= 0 && pos > mixDuration)) return -2;
            mixBase = pos;
            mixStart = System.currentTimeMillis();
            return 0;
        }
    }

    public int setAudioMixingPitch(int pitch) {
        // Only checks the range and changes nothing, where Agora shifts the music's pitch by that
        // many semitones.
        return pitch < -12 || pitch > 12 ? -2 : 0;
    }
}
