package com.alritra.remoteconfig.data;

/**
 * Each constant holds the endpoint prefix that request paths are appended to.
 */
public enum  ABBaseUrl {

    INTERNAL("ludo.url.remoteconfig.internal", "https://api-cn.example/api/ga/v1/feature"),
    INTERNATIONAL("ludo.url.remoteconfig", "https://api-global.example/api/ga/v1/feature");

    private final String property;
    private final String baseUrl;

    ABBaseUrl(String property, String baseUrl) {
        this.property = property;
        this.baseUrl = baseUrl;
    }

    public String getBaseUrl() {
        return System.getProperty(property, baseUrl);
    }


}
