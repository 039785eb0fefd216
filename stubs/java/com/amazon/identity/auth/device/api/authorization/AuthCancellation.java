/*
 * Stand-in for AuthCancellation of Login with Amazon (com.amazon.identity.auth.device), which no
 * package registry serves. Only what this app calls, written from its call sites.
 */
package com.amazon.identity.auth.device.api.authorization;

/**
 * Tells that the user cancelled an authorization.
 */
public class AuthCancellation {
    private final String description;

    public AuthCancellation(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return "AuthCancellation: " + description;
    }
}
