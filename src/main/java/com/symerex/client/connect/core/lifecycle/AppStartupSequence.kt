package com.symerex.client.connect.core.lifecycle

import d.a.a.a.b.di.scheduler.SchedulerProvider
import app.task.sequence.TaskElement
import rx.Completable
import rx.Subscription
import rx.subjects.PublishSubject

/**
 * Startup sequence of the app that activities can request. Once the sequence has been
 * initialized, further requests complete immediately.
 */
class AppStartupSequence(
        private val sequenceProvider: TaskElement,
        val schedulerProvider: SchedulerProvider
) {

    /**
     * Enum class describing various states the sequence is in.
     */
    enum class SequenceState {
        /**
         * Default value:
         *
         * Sequence has not been executed yet or [reset] has been called.
         */
        UNINITIALIZED,

        /**
         * Sequence has been started but has not completed yet.
         */
        INITIALIZING,

        /**
         * Sequence has been completed.
         */
        INITIALIZED,
    }

    /**
     * Subject whose completion completes [cachedSequence].
     */
    var sequenceSubject = PublishSubject.create<Unit>()

    /**
     * Sequence returned by [getSequence] while the sequence has not been initialized.
     */
    var cachedSequence: Completable = Completable.fromObservable(sequenceSubject.cache())

    /**
     * State indicating whether the sequence has been completed.
     */
    var state = SequenceState.UNINITIALIZED

    /**
     * Subscription for the sequence.
     */
    var subscription: Subscription? = null

    /**
     * Cleanup the subscription and, unless the sequence has completed, mark it uninitialized.
     */
    fun resetSubscription() {
        // A completed sequence stays INITIALIZED, so later getSequence calls still complete
        // immediately.
        if(state != SequenceState.INITIALIZED) {
            state = SequenceState.UNINITIALIZED
        }

        // Nulling after unsubscribe makes repeated calls harmless.
        subscription?.unsubscribe()
        subscription = null
    }

    /**
     * Cleanup the subscription and set initialized state to [SequenceState.UNINITIALIZED] so that
     * the startup sequence can run again once the next caller calls [getSequence].
     */
    fun reset() {
        resetSubscription()
        // Needed after resetSubscription, which keeps INITIALIZED; this lets the sequence be
        // handed out again.
        state = SequenceState.UNINITIALIZED
    }

    /**
     * Get the startup sequence. The sequence will be observed on the main thread.
     */
    fun getSequence(): Completable {
        // INITIALIZING and UNINITIALIZED both return the shared cachedSequence, so all waiting
        // callers finish when sequenceSubject completes.
        return when(state) {
            // The observeOn below covers both branches, so even an already completed sequence
            // reports on the main thread.
            SequenceState.INITIALIZED -> Completable.complete()
            else -> cachedSequence
        }.observeOn(schedulerProvider.mainThreadScheduler())
    }
}
