// Stand-in for AloneSdk's settings (part of the sign-in and billing service stand-in): it keeps what it is given;
// the login answers name the host and port of the server set here. Nothing connects to it.
package com.alritra.alonesdk;

public class AloneConfig {
    String appId, clientId, server, biLogServer;
    boolean logEnable, biLogEnable;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void updateServer(String server) {
        this.server = server;
    }

    public void setLogEnable(boolean logEnable) {
        this.logEnable = logEnable;
    }

    public void setBiLogEnable(boolean biLogEnable) {
        this.biLogEnable = biLogEnable;
    }

    public void setBiLogServer(String biLogServer) {
        this.biLogServer = biLogServer;
    }
}
