/*
 * Ignores every emitted value, so it can serve as an Rx onNext callback of any type.
 */
package app.privacy.screens

import rx.functions.Action1

/**
 * A no-op Action.
 */
public object NoOpAction : Action1<Any?> {
    override fun call(t: Any?) = Unit
}
