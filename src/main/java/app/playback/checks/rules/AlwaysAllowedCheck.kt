/*
 * Open, non-blocking check rule of type 16 that always passes on evaluation and always emits false
 * as its fallback.
 */
package app.playback.checks.rules

import rx.Observable

open class AlwaysAllowedCheck : CheckRule {
    override fun evaluate(): Observable<Boolean> {
        return Observable.just(true)
    }

    override fun evaluateFallback(): Observable<Boolean> = Observable.just(false)

    override fun isBlocking(): Boolean = false

    override fun getType(): Int = 16
}
