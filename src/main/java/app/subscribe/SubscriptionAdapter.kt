package app.subscribe

import rx.Subscription
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job

/**
 * Both Subscription methods delegate to the wrapped Job.
 */
class SubscriptionAdapter(private val job: Job) : Subscription {
    override fun isUnsubscribed(): Boolean {
        return job.isCancelled
    }

    override fun unsubscribe() {
        // The cast picks the overload taking a CancellationException; the cause passed is null.
        job.cancel(null as CancellationException?)
    }
}
