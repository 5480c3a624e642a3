/*
 * Ordered string map of event params, built with chained append calls.
 */
package com.calrivik.log.builder;

import java.util.LinkedHashMap;
import java.util.Map;

public class ParamsBuilder {
    private final Map<String, String> params = new LinkedHashMap<>();

    public static ParamsBuilder newInstance() {
        return new ParamsBuilder();
    }

    public ParamsBuilder append(String key, String value) {
        // A repeated key keeps its first position and takes the new value.
        params.put(key, value);
        return this;
    }

    public ParamsBuilder append(Map<String, String> map) {
        // A null map is skipped; otherwise putAll overwrites keys that already exist.
        if (map != null) {
            params.putAll(map);
        }
        return this;
    }

    public Map<String, String> getParams() {
        // Returns the live map rather than a copy, so changes made through it alter the builder.
        return params;
    }
}
