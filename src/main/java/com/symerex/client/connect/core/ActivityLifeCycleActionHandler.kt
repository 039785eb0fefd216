/*
 * Runs an action at once when the observed lifecycle is at least RESUMED, and otherwise queues it
 * until the next ON_RESUME event flushes the queue in insertion order. ON_DESTROY drops anything
 * still queued.
 */
package com.symerex.client.connect.core

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import rx.functions.Action0
import java.util.ArrayList

class ActivityLifeCycleActionHandler(private val lifecycle: Lifecycle) : LifecycleObserver {
    private val pendingActions = ArrayList<Action0>()

    /**
     * Call an action now or on the next onResume event, if not currently resumed.
     */
    @Synchronized
    fun runWhenResumed(action: Action0) {
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            action.call()
        } else {
            // Queued actions run only once this object is an observer of the lifecycle and
            // ON_RESUME fires.
            pendingActions.add(action)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        pendingActions.clear()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        flushPendingActions()
    }

    @Synchronized
    fun flushPendingActions() {
        for (action in pendingActions) {
            action.call()
        }
        pendingActions.clear()
    }
}
