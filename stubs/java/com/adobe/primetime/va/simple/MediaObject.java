/*
 * Stand-in for MediaObject of the Adobe media heartbeat SDK (com.adobe.primetime), which no
 * package registry serves. Only what this app calls, written from its call sites.
 */
package com.adobe.primetime.va.simple;

import java.util.HashMap;
import java.util.Map;

/**
 * A set of named media values (media info or QoS info) handed to the heartbeat.
 */
public class MediaObject {
    final Map<String, Object> values = new HashMap<>();

    public MediaObject() {
    }

    MediaObject put(String key, Object value) {
        values.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return "MediaObject" + values;
    }
}
