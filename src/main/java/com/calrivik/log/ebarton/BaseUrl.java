/*
 * Choice of analytics endpoint; each constant pairs a system property name with a built-in
 * address.
 */
package com.calrivik.log.ebarton;

public enum BaseUrl {
    INTERNATIONAL("ludo.url.analytics", "https://ga-global.example/"),
    INTERNAL("ludo.url.analytics.internal", "https://ga-internal.example/");

    private final String property;
    private final String baseUrl;

    BaseUrl(String property, String baseUrl) {
        this.property = property;
        this.baseUrl = baseUrl;
    }

    public String getBaseUrl() {
        // A JVM system property with the constant's property name overrides the built-in address;
        // without that property, the default is returned.
        return System.getProperty(property, baseUrl);
    }
}
