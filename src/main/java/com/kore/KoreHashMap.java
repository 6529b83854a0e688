package com.kore;

import java.util.Iterator;
import java.util.Map;

/**
 * A HashMap with the merge rules the libraries share: put(k, v, false) and union(m, false) never
 * replace a value already held, remap only replaces a key that is present, and serialize writes
 * the map as JSON through GsonUtility.
 */
public class KoreHashMap<K, V> extends java.util.HashMap<K, V> {

    public KoreHashMap() {
        super();
    }

    /**
     * With ignoreExisting the value is written whatever the map holds; without it, only a key that
     * is absent (or mapped to null) receives the value.
     */
    public V put(K key, V value, boolean ignoreExisting) {
        if (ignoreExisting) {
            return put(key, value);
        }
        return putIfAbsent(key, value);
    }

    /** Copies every entry of other in, replacing the values held under the same keys. */
    public KoreHashMap<K, V> union(Map<? extends K, ? extends V> other) {
        return union(other, true);
    }

    /** Copies every entry of other in; without ignoreExisting, the values already held win. */
    public KoreHashMap<K, V> union(Map<? extends K, ? extends V> other, boolean ignoreExisting) {
        if (other == null) {
            return this;
        }
        for (Map.Entry<? extends K, ? extends V> entry : other.entrySet()) {
            put(entry.getKey(), entry.getValue(), ignoreExisting);
        }
        return this;
    }

    /** Replaces the value of a key already present; an absent key is not added. */
    public boolean remap(K key, V value) {
        if (!containsKey(key)) {
            return false;
        }
        put(key, value);
        return true;
    }

    public V unmap(Object key) {
        return remove(key);
    }

    /** Removes every key whose value is null. */
    public KoreHashMap<K, V> unmapNulls() {
        Iterator<Map.Entry<K, V>> it = entrySet().iterator();
        while (it.hasNext()) {
            if (it.next().getValue() == null) {
                it.remove();
            }
        }
        return this;
    }

    public String serialize() {
        return GsonUtility.gson.toJson(this);
    }
}
