package com.symerex.client.connect.core.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A HashMap subclass that offers static factory methods for small unmodifiable maps, following
 * the pattern of Guava's ImmutableMap.of() or Java 9's Map.of().
 * The objective is to be able to create a Map from scratch that cannot be changed once constructed
 */
public final class ImmutableMap<K, V> extends HashMap<K, V> {
    public static final long serialVersionUID = -8783788844029922890L;

    /**
     * Returns an unmodifiable view over a plain HashMap, not an ImmutableMap instance, so any
     * mutation throws UnsupportedOperationException.
     */
    public static <K, V> Map<K, V> of(K k1, V v1) {
        // The capacity hint equals the entry count.
        final Map<K, V> map = new HashMap<K, V>(1);
        map.put(k1, v1);

        return Collections.unmodifiableMap(map);
    }

    public static <K, V> Map<K, V> of(K k1, V v1, K k2, V v2) {
        final Map<K, V> map = new HashMap<K, V>(2);
        map.put(k1, v1);
        // A repeated key overwrites silently: of("a", 1, "a", 2) yields one entry, a=2.
        map.put(k2, v2);

        return Collections.unmodifiableMap(map);
    }

    public static <K, V> Map<K, V> of(K k1, V v1, K k2, V v2, K k3, V v3) {
        final Map<K, V> map = new HashMap<K, V>(3);
        map.put(k1, v1);
        map.put(k2, v2);
        map.put(k3, v3);

        return Collections.unmodifiableMap(map);
    }
}
