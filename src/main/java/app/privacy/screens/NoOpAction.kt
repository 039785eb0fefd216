package app.privacy.screens

import rx.functions.Action0

/**
 * A no-op Action.
 */
public object NoOpAction : Action0 {
    /**
     * Discards each emitted item; only the call's side effect matters.
     */
    override fun call() = Unit
}
