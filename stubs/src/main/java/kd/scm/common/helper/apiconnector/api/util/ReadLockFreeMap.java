/*
 * Readers see either the old or the new map, never a half-written one.
 */
package kd.scm.common.helper.apiconnector.api.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Working replacement for the class of this name in the product's common module: a map whose
 * reads take no lock; each write copies it (copy on write). Null values are kept.
 */
public class ReadLockFreeMap<K, V> {

    private volatile Map<K, V> map = new HashMap<>();

    public V get(K key) {
        return map.get(key);
    }

    public synchronized V put(K key, V value) {
        Map<K, V> copy = new HashMap<>(map);
        V old = copy.put(key, value);
        map = copy;
        return old;
    }
}
