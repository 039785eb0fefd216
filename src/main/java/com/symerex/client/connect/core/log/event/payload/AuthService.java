package com.symerex.client.connect.core.log.event.payload;

/**
 * Service that signed the user in. toString() gives the JSON object the event payload reads.
 */
public enum AuthService {
    SYMEREX_AUTH("symerex_auth");

    public final String value;

    AuthService(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "{\"auth_service\":\"" + value + "\"}";
    }
}
