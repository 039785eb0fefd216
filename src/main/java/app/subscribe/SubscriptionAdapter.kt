package app.subscribe

import c0.Subscription
import java.util.concurrent.CancellationException
import y.a.l0

/**
 * Both Subscription methods delegate to the wrapped l0.
 */
class SubscriptionAdapter(private val job: l0) : Subscription {
    override fun isUnsubscribed(): Boolean {
        return job.n()
    }

    override fun unsubscribe() {
        // The cast picks the overload taking a CancellationException; the cause passed is null.
        job.a(null as CancellationException?)
    }
}
