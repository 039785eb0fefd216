/*
 * Non-blocking check rule of type 18: evaluation emits true unless the profile manager reports the
 * account suspended, read once per evaluate call, and the fallback always emits false.
 */
package app.playback.checks.rules

import com.symerex.client.connect.core.login.ProfileManager
import rx.Observable

/**
 * Checks if Account is suspended or not
 */
class AccountStatusCheck(private val profileManager: ProfileManager) : CheckRule {
    override fun getType(): Int {
        return 18
    }

    override fun isBlocking(): Boolean = false

    override fun evaluate(): Observable<Boolean> {
        return Observable.just(!profileManager.isAccountSuspended)
    }

    override fun evaluateFallback(): Observable<Boolean> {
        return Observable.just(false)
    }
}
