/*
 * An Action0 whose call does nothing and keeps no state.
 */
package app.recordings.manage

import rx.functions.Action0

internal object NoOpAction : Action0 {
    override fun call() {
        // no operation
    }
}
