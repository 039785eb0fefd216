package com.symerex.client.connect.core.rest.retry

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.overrides.v1.retry.RetryErrorLogger
import app.overrides.v1.retry.RetryInterceptorBase
import app.overrides.v1.retry.ToastOnRetry
import rx.Subscription

/**
 * Listens for retry messages while the app is in the foreground.
 *
 * The subscription is dropped when the app enters background
 * and renewed when it comes back to foreground.
 */
class RetryOptionUIHandler : LifecycleObserver {

    /**
     * Null while in background. While started, it holds the retryDelaySubject subscription.
     */
    var subscription: Subscription? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun onMoveToBackground() {
        if (subscription?.isUnsubscribed == false) {
            subscription?.unsubscribe()
        }
        subscription = null
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private fun onMoveToForeground() {
        // A live subscription is dropped first, so a repeated ON_START never leaves two
        // subscribers receiving each retry message.
        if (subscription?.isUnsubscribed == false) {
            subscription?.unsubscribe()
        }
        subscription = null
        subscription = RetryInterceptorBase.retryDelaySubject.subscribe(ToastOnRetry, RetryErrorLogger)
    }
}
