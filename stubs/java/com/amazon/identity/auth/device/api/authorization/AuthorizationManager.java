/*
 * Stand-in for AuthorizationManager of Login with Amazon (com.amazon.identity.auth.device), which
 * no package registry serves. Only what this app calls, written from its call sites. The Amazon
 * sign-in service is not rebuilt: no user is ever signed in, so token requests answer with no
 * token and interactive sign-in fails with an AuthError.
 */
package com.amazon.identity.auth.device.api.authorization;

import android.content.Context;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;
import com.amazon.identity.auth.device.api.workflow.RequestContext;

public final class AuthorizationManager {
    private AuthorizationManager() {
    }

    /**
     * Answers the signed-in user's access token for the scopes. With no user signed in, the
     * listener gets a result whose token is null.
     */
    public static void getToken(Context context, Scope[] scopes, Listener<AuthorizeResult, AuthError> listener) {
        listener.onSuccess(new AuthorizeResult(null));
    }

    /**
     * Starts an interactive sign-in. No sign-in service is available, so each listener registered
     * on the request's context gets an AuthError.
     */
    public static void authorize(AuthorizeRequest request) {
        RequestContext requestContext = request.requestContext;
        AuthError error = new AuthError("Login with Amazon sign-in is not available; scopes " + request.scopes);
        for (AuthorizeListener listener : requestContext.getListeners()) {
            listener.onError(error);
        }
    }
}
