/*
 * Keeps one process-wide map of log extension values and tells each registered CacheEventListener
 * when a key is added, changed or removed. Every public method synchronizes on the single
 * instance. Notifications run while that lock is held. Each listener receives a copy of the map
 * taken after the change. put with a null value goes through remove, so listeners see a removal
 * and not a put.
 */
package com.zalvovan.cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Extra fields (I_*) added to the common log data. Registered listeners hear of each key that is
 * put, updated or removed.
 */
public class LogExtensionCache {
    public interface CacheEventListener {
        void notifyElementRemoved(Map<String, Object> cache, String key);

        void notifyElementPut(Map<String, Object> cache, String key);

        void notifyElementUpdated(Map<String, Object> cache, String key);
    }

    /**
     * Values are typed as Object, but put is the only method that inserts and it stores Strings;
     * get turns them back with toString.
     */
    private final Map<String, Object> cache = new HashMap<String, Object>();
    private final List<CacheEventListener> listeners = new ArrayList<CacheEventListener>();

    public static LogExtensionCache getInstance() {
        return LogExtensionCacheHolder.instance;
    }

    private LogExtensionCache() {}

    /**
     * A listener already registered is not added again.
     */
    public synchronized void registerListener(CacheEventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unregisterListener(CacheEventListener listener) {
        listeners.remove(listener);
    }

    public synchronized String get(String key) {
        Object value = cache.get(key);
        return value == null ? null : value.toString();
    }

    /**
     * A null value removes the key.
     */
    public synchronized void put(String key, String value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            remove(key);
            return;
        }

        boolean exists = cache.containsKey(key);
        // Putting an equal value returns early, so listeners hear nothing for a no-op:
        // put("k","1") twice fires a single notifyElementPut.
        if (exists && value.equals(cache.get(key))) {
            return;
        }
        cache.put(key, value);

        // Listeners get a copy of the map, so they can't change the cache. The loop runs over a
        // copied listener list, so a listener may unregister during its callback without breaking
        // the iteration.
        Map<String, Object> copy = new HashMap<String, Object>(cache);
        for (CacheEventListener listener : new ArrayList<CacheEventListener>(listeners)) {
            if (exists) {
                listener.notifyElementUpdated(copy, key);
            } else {
                listener.notifyElementPut(copy, key);
            }
        }
    }

    public synchronized void remove(String key) {
        // A null or absent key does nothing and fires no event.
        if (key == null || !cache.containsKey(key)) {
            return;
        }
        cache.remove(key);

        Map<String, Object> copy = new HashMap<String, Object>(cache);
        for (CacheEventListener listener : new ArrayList<CacheEventListener>(listeners)) {
            listener.notifyElementRemoved(copy, key);
        }
    }

    public synchronized Set<String> keySet() {
        return new HashSet<String>(cache.keySet());
    }

    /**
     * The holder class is initialized on the first getInstance call, and class initialization
     * creates exactly one instance.
     */
    private static class LogExtensionCacheHolder {
        static final LogExtensionCache instance = new LogExtensionCache();
    }
}
