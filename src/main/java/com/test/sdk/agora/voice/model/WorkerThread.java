/*
 * A dedicated looper thread for the Agora voice engine. run creates and configures the engine;
 * join, leave, token and role requests are then posted to its Handler and run one at a time.
 * Callers must start the thread and call waitForReady before posting, because mHandler and
 * mRtcEngine are set only inside run.
 */
package com.test.sdk.agora.voice.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.test.ludo.R;
import com.test.sdk.LogUtils;

import io.agora.rtc.Constants;
import io.agora.rtc.RtcEngine;

/**
 * Owns the voice engine and runs every request to it, in order, on this thread's looper.
 */
public class WorkerThread extends Thread {
    private final Context mContext;
    private final EngineConfig mEngineConfig = new EngineConfig();
    private final VoiceEventHandler mEventHandler = new VoiceEventHandler();
    private volatile Handler mHandler;
    private volatile RtcEngine mRtcEngine;
    private volatile boolean mReady;

    public WorkerThread(Context context) {
        super("AgoraWorkerThread");
        mContext = context;
    }

    @Override
    public void run() {
        Looper.prepare();
        mHandler = new Handler(Looper.myLooper());
        try {
            // A failed creation is logged and swallowed, and mRtcEngine then stays null.
            mRtcEngine = RtcEngine.create(mContext, mContext.getString(R.string.agora_app_id), mEventHandler);
            mRtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
            // The role comes from the config: audience, unless it was changed beforehand.
            mRtcEngine.setClientRole(mEngineConfig.mClientRole);
            // Speaker volumes are reported every 200 ms with smoothing 3; true also reports the
            // local user's voice activity.
            mRtcEngine.enableAudioVolumeIndication(200, 3, true);
        } catch (Exception e) {
            LogUtils.e("WorkerThread: voice engine not created", e);
        }
        // Set even after a failed creation, so waitForReady does not block forever when the engine
        // cannot be created.
        mReady = true;
        Looper.loop();
    }

    public void waitForReady() {
        // Polls every 20 ms. An interrupt returns at once, even if the thread is not ready yet.
        while (!mReady) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public RtcEngine getRtcEngine() {
        return mRtcEngine;
    }

    public EngineConfig getEngineConfig() {
        return mEngineConfig;
    }

    public VoiceEventHandler eventHandler() {
        return mEventHandler;
    }

    public void joinChannel(final String channel, final int uid, final String token, final String optionalInfo) {
        mHandler.post(() -> {
            // The channel is recorded before the join is issued and cleared only after the leave,
            // so mChannel is set while a join may still be in progress.
            mEngineConfig.mChannel = channel;
            mRtcEngine.joinChannel(token, channel, optionalInfo, uid);
        });
    }

    public void leaveChannel(final String channel) {
        mHandler.post(() -> {
            mRtcEngine.leaveChannel();
            mEngineConfig.mChannel = null;
        });
    }

    public void renewToken(final String token) {
        mHandler.post(() -> mRtcEngine.renewToken(token));
    }

    public void configEngine(final int clientRole) {
        mHandler.post(() -> {
            // Stored as well, so the config reflects the role last requested.
            mEngineConfig.mClientRole = clientRole;
            mRtcEngine.setClientRole(clientRole);
        });
    }
}
