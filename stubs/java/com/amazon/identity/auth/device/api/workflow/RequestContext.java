/*
 * Stand-in for RequestContext of Login with Amazon (com.amazon.identity.auth.device), which no
 * package registry serves. Only what this app calls, written from its call sites.
 */
package com.amazon.identity.auth.device.api.workflow;

import android.content.Context;

import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Ties interactive authorizations to a context (an activity, or the application) and holds the
 * listeners that receive their outcome.
 */
public class RequestContext {
    private final Context context;
    private final List<AuthorizeListener> listeners = new CopyOnWriteArrayList<>();

    private RequestContext(Context context) {
        this.context = context;
    }

    public static RequestContext create(Context context) {
        return new RequestContext(context);
    }

    public void registerListener(AuthorizeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public List<AuthorizeListener> getListeners() {
        return listeners;
    }
}
