/*
 * On a start-sequence failure, marks the sequence uninitialized, resets its subscription and
 * passes the error to everyone waiting on its subject.
 */
package app.session

import com.symerex.client.connect.core.lifecycle.AppStartupSequence

import rx.functions.Action1

internal class SequenceErrorAction(private val sequence: AppStartupSequence) : Action1<Any> {

    override fun call(error: Any?) {
        val e = error as Throwable
        sequence.state = AppStartupSequence.SequenceState.UNINITIALIZED
        sequence.resetSubscription()
        sequence.sequenceSubject.onError(e)
    }
}
