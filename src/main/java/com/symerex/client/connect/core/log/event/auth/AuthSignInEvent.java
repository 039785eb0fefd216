/*
 * Logs a sign-in with a payload of user info plus the given auth platform and service.
 */
package com.symerex.client.connect.core.log.event.auth;

import com.symerex.client.connect.core.log.event.EventPayload;
import com.symerex.client.connect.core.log.event.payload.AuthPlatform;
import com.symerex.client.connect.core.log.event.payload.AuthService;

import app.analytics.LogEvent;
import app.analytics.RemoteLogHub;

/**
 * The Sign In event is generated whenever a user signs in.
 */
public class AuthSignInEvent extends LogEvent
{
    public AuthSignInEvent(AuthPlatform authPlatform, AuthService service, boolean userInitiated) {
        super("Signed In");

        // This is set before userInfo() reads it, so the yes/no flag reaches the payload, and it
        // stays on the shared user info afterwards.
        RemoteLogHub.getInstance().eventContext.userInfo.UserInitiatedAuth = userInitiated ? "yes" : "no";

        EventPayload.Builder builder = new EventPayload.Builder("Signed In");
        builder.userInfo().put(authPlatform).put(service);
        mPayload = builder.payload;
    }
}
