// Stand-in for AloneSdk's settings (part of the sign-in and billing service stand-in): it keeps the app id and the
// server, which the login answers name (host and port); nothing connects to it. The other settings do nothing here.
package com.alritra.alonesdk;

public class AloneConfig {
    String appId, server;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setClientId(String clientId) {
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void updateServer(String server) {
        this.server = server;
    }

    public void setLogEnable(boolean logEnable) {
    }

    public void setBiLogEnable(boolean biLogEnable) {
    }

    public void setBiLogServer(String biLogServer) {
    }
}
