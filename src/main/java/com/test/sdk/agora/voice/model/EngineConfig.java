/*
 * Voice channel and client role, volatile for reads across threads; the role starts as audience.
 */
package com.test.sdk.agora.voice.model;

import io.agora.rtc.Constants;

public class EngineConfig {
    public volatile String mChannel;
    public volatile int mClientRole = Constants.CLIENT_ROLE_AUDIENCE;
}
