// Stand-in for Create's SimpleRegistry: only what this mod uses.
package com.simibubi.create.api.registry;

import java.util.HashMap;
import java.util.Map;

/** A plain key-to-value registry; get answers null for keys never registered. */
public final class SimpleRegistry<K, V> {
    private final Map<K, V> values = new HashMap<>();

    private SimpleRegistry() {
    }

    public static <K, V> SimpleRegistry<K, V> create() {
        return new SimpleRegistry<>();
    }

    public synchronized void register(K key, V value) {
        if (values.containsKey(key)) throw new IllegalArgumentException("Already registered: " + key);
        values.put(key, value);
    }

    public synchronized V get(K key) {
        return values.get(key);
    }
}
