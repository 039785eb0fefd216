/*
 * Stand-in for AuthError of Login with Amazon (com.amazon.identity.auth.device), which no package
 * registry serves. Only what this app calls, written from its call sites.
 */
package com.amazon.identity.auth.device;

/**
 * Why an authorization call failed.
 */
public class AuthError extends Exception {
    public AuthError(String message) {
        super(message);
    }
}
