/*
 * Lists the push channels, each pairing the type string sent in a report with its base URL.
 */
package com.alritra.pushbase.params;

public enum PushEnum {
    FIREBASE("firebasepush", "https://push-a.example"),
    JPUSH("jpush", "https://sdk-b.example"),
    DEFAULT("default", "");


    private final String type;
    private final String tokenUrl;

    PushEnum(String type, String tokenUrl) {
        this.type = type;
        this.tokenUrl = tokenUrl;
    }

    public String getType() {
        return type;
    }

    public String getTokenUrl() {
        // Only FIREBASE can be redirected, by the system property ludo.url.push.
        return this == FIREBASE ? System.getProperty("ludo.url.push", tokenUrl) : tokenUrl;
    }

}
