/*
 * Stand-in for Listener of Login with Amazon (com.amazon.identity.auth.device), which no package
 * registry serves. Only what this app calls, written from its call sites.
 */
package com.amazon.identity.auth.device.api;

public interface Listener<T, U> {
    void onSuccess(T result);

    void onError(U error);
}
