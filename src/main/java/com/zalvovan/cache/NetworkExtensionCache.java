/*
 * Holds one process-wide string map of extra request values behind synchronized get, put and
 * keySet. It tells no listeners about changes.
 */
package com.zalvovan.cache;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Extra values (for example NMCharacterID) that the kits add to their web requests.
 */
public class NetworkExtensionCache {
    private final Map<String, String> cache = new HashMap<String, String>();

    public static NetworkExtensionCache getInstance() {
        return NetworkExtensionCacheHolder.instance;
    }

    private NetworkExtensionCache() {}

    public synchronized String get(String key) {
        return cache.get(key);
    }

    /**
     * A null value removes the key.
     */
    public synchronized void put(String key, String value) {
        if (key == null) {
            return;
        }
        // A null value deletes the key, so the map never holds a null value.
        if (value == null) {
            cache.remove(key);
        } else {
            cache.put(key, value);
        }
    }

    /**
     * Returns a copy, so callers can iterate it while another thread puts.
     */
    public synchronized Set<String> keySet() {
        return new HashSet<String>(cache.keySet());
    }

    private static class NetworkExtensionCacheHolder {
        static final NetworkExtensionCache instance = new NetworkExtensionCache();
    }
}
