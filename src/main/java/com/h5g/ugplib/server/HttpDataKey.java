/*
 * Maps raw request keys to named constants; byKey returns Custom for any key not listed, including
 * null. Each constructor registers its constant in keyMap, skipping Custom, whose key is null.
 */
package com.h5g.ugplib.server;

import java.util.HashMap;
import java.util.Map;

public enum HttpDataKey {

    UserName("username"),
    Password("password"),
    FormatJson("format_json"),
    ResponseName("response_name"),
    ApplicationToken("ApplicationToken"),
    Languages("languages"),
    Custom(null);


    private final String key;

    /**
     * Has no initializer on purpose: the constants' constructors fill it before static
     * initializers run, so an initializer here would wipe those entries.
     */
    private static Map<String, HttpDataKey> keyMap;


    private static void register(HttpDataKey httpKey) {
        if (httpKey == HttpDataKey.Custom) {
            return;
        }

        // Created lazily because the first constructor runs while keyMap is still null.
        if (keyMap == null) {
            keyMap = new HashMap<String, HttpDataKey>();
        }
        keyMap.put(httpKey.getKey(), httpKey);
    }

    public static boolean isKey(String key) {
        return keyMap.containsKey(key);
    }

    public static HttpDataKey byKey(String key) {
        if (keyMap.containsKey(key)) {
            return keyMap.get(key);
        }

        return HttpDataKey.Custom;
    }

    private HttpDataKey(String key) {
        this.key = key;
        this.register(this);
    }

    public String getKey() {
        return key;
    }
}
