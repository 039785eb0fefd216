package com.symerex.client.connect.core.log.event.payload;

/**
 * Platform that signed the user in. toString() gives the JSON object the event payload reads.
 */
public enum AuthPlatform {
    SYMEREX("symerex");

    public final String value;

    AuthPlatform(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "{\"auth_platform\":\"" + value + "\"}";
    }
}
