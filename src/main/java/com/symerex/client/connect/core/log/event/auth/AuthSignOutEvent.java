/*
 * Logs a sign-out with user info plus the given auth platform and service as its payload.
 */
package com.symerex.client.connect.core.log.event.auth;

import com.symerex.client.connect.core.log.event.EventPayload;
import com.symerex.client.connect.core.log.event.payload.AuthPlatform;
import com.symerex.client.connect.core.log.event.payload.AuthService;

import app.analytics.LogEvent;

/**
 * The Sign Out event is generated whenever a user signs out.
 */
public class AuthSignOutEvent extends LogEvent {

    public AuthSignOutEvent(AuthPlatform authPlatform, AuthService service) {
        super("Signed Out");

        EventPayload.Builder builder = new EventPayload.Builder("Signed Out");
        // Platform and service must be non-null, since put() calls toString() on them.
        builder.userInfo().put(authPlatform).put(service);
        mPayload = builder.payload;
    }
}
