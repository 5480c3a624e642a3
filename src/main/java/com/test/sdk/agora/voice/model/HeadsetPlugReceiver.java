/*
 * A broadcast receiver that reduces wired and Bluetooth headset changes to one boolean for its
 * listener.
 */
package com.test.sdk.agora.voice.model;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Tells its listener where the voice should go: true when no wired headset is plugged (speaker, or a Bluetooth
 * headset the listener checks), false when one is.
 */
public class HeadsetPlugReceiver extends BroadcastReceiver {
    public interface HeadsetPlugListener {
        void onHeadsetPlug(boolean flag);
    }

    private final HeadsetPlugListener mListener;

    public HeadsetPlugReceiver(HeadsetPlugListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction()) && intent.hasExtra("state")) {
            // State 0 means unplugged and gives true; state 1 means plugged and gives false. Plug
            // intents without a state extra are ignored.
            mListener.onHeadsetPlug(intent.getIntExtra("state", 0) == 0);
        } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
            // Transitional states and the -1 default are ignored, so there is one call per connect
            // or disconnect.
            if (state == BluetoothProfile.STATE_CONNECTED || state == BluetoothProfile.STATE_DISCONNECTED) {
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                // Asks whether a wired headset is on rather than trusting the Bluetooth event, so
                // while a wired headset stays plugged the answer stays false.
                mListener.onHeadsetPlug(!audioManager.isWiredHeadsetOn());
            }
        }
    }
}
