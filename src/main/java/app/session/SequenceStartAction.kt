/*
 * Marks the start sequence initialized and completes its subject, releasing everything waiting on
 * it.
 */
package app.session

import app.profiling.beginSection

import com.symerex.client.connect.core.lifecycle.AppStartupSequence

import rx.functions.Action0
import rx.subjects.PublishSubject

internal class SequenceStartAction(private val sequence: AppStartupSequence) : Action0 {

    override fun call() {
        beginSection()
        sequence.state = AppStartupSequence.SequenceState.INITIALIZED
        // Completing must come before the replacement below, or current waiters would never be
        // released.
        sequence.sequenceSubject.onCompleted()
        // A fresh subject lets the sequence be awaited again later
        sequence.sequenceSubject = PublishSubject.create<Unit>()
        sequence.cachedSequence = sequence.sequenceSubject.asObservable().toCompletable()
    }
}
