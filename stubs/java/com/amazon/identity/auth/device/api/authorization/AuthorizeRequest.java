/*
 * Stand-in for AuthorizeRequest of Login with Amazon (com.amazon.identity.auth.device), which no
 * package registry serves. Only what this app calls, written from its call sites.
 */
package com.amazon.identity.auth.device.api.authorization;

import com.amazon.identity.auth.device.api.workflow.RequestContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * An interactive authorization: the request context whose listeners get the outcome, the scopes
 * asked for, and two display options.
 */
public class AuthorizeRequest {
    final RequestContext requestContext;
    final List<Scope> scopes;
    final boolean returnUserData;
    final boolean showProgress;

    AuthorizeRequest(Builder builder) {
        this.requestContext = builder.requestContext;
        this.scopes = Collections.unmodifiableList(new ArrayList<>(builder.scopes));
        this.returnUserData = builder.returnUserData;
        this.showProgress = builder.showProgress;
    }

    public static class Builder {
        private final RequestContext requestContext;
        private final List<Scope> scopes = new ArrayList<>();
        private boolean returnUserData;
        private boolean showProgress;

        public Builder(RequestContext requestContext) {
            this.requestContext = requestContext;
        }

        public Builder addScopes(Scope... scopes) {
            this.scopes.addAll(Arrays.asList(scopes));
            return this;
        }

        public Builder shouldReturnUserData(boolean returnUserData) {
            this.returnUserData = returnUserData;
            return this;
        }

        public Builder showProgress(boolean showProgress) {
            this.showProgress = showProgress;
            return this;
        }

        public AuthorizeRequest build() {
            return new AuthorizeRequest(this);
        }
    }
}
