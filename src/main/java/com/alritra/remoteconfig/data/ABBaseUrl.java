/*
 * Holds the two feature-endpoint base URLs; only INTERNATIONAL can be overridden at runtime
 * through the system property ludo.url.remoteconfig.
 */
package com.alritra.remoteconfig.data;

public enum  ABBaseUrl {

    INTERNAL("https://api-cn.example/api/ga/v1/feature"),
    INTERNATIONAL("https://api-global.example/api/ga/v1/feature");

    private final String baseUrl;

    ABBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getBaseUrl() {
        return this == INTERNATIONAL ? System.getProperty("ludo.url.remoteconfig", baseUrl) : baseUrl;
    }


}
