/*
 * Stand-in for Scope of Login with Amazon (com.amazon.identity.auth.device), which no package
 * registry serves. Only what this app calls, written from its call sites.
 */
package com.amazon.identity.auth.device.api.authorization;

/**
 * A permission asked for in an authorization.
 */
public interface Scope {
    String getName();
}
