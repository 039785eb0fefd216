/*
 * Turns any throwable into 0L, so an Rx stream completes normally.
 */
package app.auth

import rx.functions.Func1

internal object ErrorToZeroFunc : Func1<Throwable, Long> {
    override fun call(t: Throwable?): Long = 0L
}
