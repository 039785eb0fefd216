/*
 * Action1 that ignores any value, null included, for subscribers that need an onNext.
 */
package app.recordings.manage

import rx.functions.Action1

object NoOpAction2 : Action1<Any?> {
    override fun call(ignored: Any?) { }
}
