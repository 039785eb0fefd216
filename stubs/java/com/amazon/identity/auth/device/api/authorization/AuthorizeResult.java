/*
 * Stand-in for AuthorizeResult of Login with Amazon (com.amazon.identity.auth.device), which no
 * package registry serves. Only what this app calls, written from its call sites.
 */
package com.amazon.identity.auth.device.api.authorization;

public class AuthorizeResult {
    private final String accessToken;

    AuthorizeResult(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * The access token, or null when no user is signed in.
     */
    public String getAccessToken() {
        return accessToken;
    }
}
