/*
 * Shared Action0 that does nothing, for callers that need a completion callback.
 */
package app.recordings.manage

import rx.functions.Action0

object EmptyAction : Action0 {
    override fun call() {}
}
