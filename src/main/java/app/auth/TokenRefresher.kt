/*
 * Arms one Rx timer that refreshes tokens shortly before the earliest access token expires.
 * restartRefreshTimer cancels any pending timer and computes the seconds left for the mobi token
 * and, with an external IDM, for the IDM token. It then schedules TokenRefreshTimerAction. Both
 * public methods synchronize on this instance and share one subscription.
 */
package app.auth

import app.subscribe.TimeUtil
import com.symerex.client.auth.AuthController
import com.symerex.client.auth.data.AuthenticationInfo
import com.symerex.client.auth.data.IdmCredentialInfo
import rx.Observable
import rx.Subscription
import java.util.concurrent.TimeUnit

/**
 * Refreshes tokens before they expire by means of a restartable timer.
 */
class TokenRefresher(val authController: AuthController) {

    /**
     * The pending timer, or null when none is armed. It is only changed under the lock.
     */
    private var refreshSubscription: Subscription? = null

    /**
     * (Re-)start a timer to refresh the access tokens before they expire.
     */
    @Synchronized
    fun restartRefreshTimer() {
        AuthController.logger.getLog().i("Auth", "(re-)start refresh access tokens timer")

        refreshSubscription?.unsubscribe()
        refreshSubscription = null

        val mobiAuthInfo = authController.getAuthInfo()

        val mobiAccessToken = mobiTimestampAndDuration(mobiAuthInfo)
        val mobiTriggerSecs = secondsUntilExpiry(mobiAccessToken)

        AuthController.logger.getLog().i("Auth", "mobi Access Token close to expiration in ${mobiTriggerSecs}s")

        val idmAccessToken = mobiAuthInfo?.idmCredentialInfo?.let { idmTimestampAndDuration(it) } ?: TimestampAndDuration(0L, Long.MAX_VALUE)
        // Without IDM credentials, or when the IDM is not external, this side is Long.MAX_VALUE,
        // so the mobi token alone sets the delay.
        val idmTriggerSecs = if(mobiAuthInfo?.idmCredentialInfo != null && authController.configuration.idmPlugin.isExternalIdm()) {
            secondsUntilExpiry(idmAccessToken)
        } else {
            Long.MAX_VALUE
        }

        AuthController.logger.getLog().i("Auth", "idm Access Token close to expiration in ${idmTriggerSecs}s")

        // Example: mobi 300s and IDM 120s give a 120s timer. A delay of 0 fires immediately.
        val delaySecs = minOf(mobiTriggerSecs, idmTriggerSecs)

        AuthController.logger.getLog().i("Auth", "will refresh tokens in ${delaySecs}s")

        // onErrorReturn keeps a failure away from subscribe(). That call has no error handler and
        // would otherwise throw OnErrorNotImplementedException.
        refreshSubscription = Observable.timer(delaySecs, TimeUnit.SECONDS)
                .doOnNext(TokenRefreshTimerAction(this))
                // errors are mapped to 0 instead of being propagated
                .onErrorReturn(ErrorToZeroFunc)
                .subscribe()
    }

    @Synchronized
    fun stopRefreshTimer() {
        AuthController.logger.getLog().i("Auth", "stop refresh access tokens timer")

        refreshSubscription?.unsubscribe()
        refreshSubscription = null
    }

    data class TimestampAndDuration(val timestampSecs: Long, val durationSecs: Long)

    private fun idmTimestampAndDuration(idmAuthInfo: IdmCredentialInfo): TimestampAndDuration {
        val timestampSecs = idmAuthInfo.accessTokenTimestamp
        val durationSecs = idmAuthInfo.accessTokenDuration
        AuthController.logger.getLog().i("Auth", "idm Access Token timestamp: $timestampSecs")
        AuthController.logger.getLog().i("Auth", "idm Access Token duration: ${durationSecs}s")

        return TimestampAndDuration(timestampSecs, durationSecs)
    }

    /**
     * Seconds until one minute before expiry, measured against TimeUtil.serverNowSeconds().
     * Example: timestamp 1000, duration 3600 and now 4000 give 1000+3600-4000-60=540. Once that
     * point has passed, the result is 0.
     */
    private fun secondsUntilExpiry(timestampAndDuration: TimestampAndDuration) =
            // clamp to at least 0
            maxOf(0, (timestampAndDuration.timestampSecs + timestampAndDuration.durationSecs - TimeUtil.serverNowSeconds() - 60))

    private fun mobiTimestampAndDuration(actr: AuthenticationInfo?) : TimestampAndDuration {
        // The timestamp comes from the configured token store, not from actr.
        val timestampSecs = authController.configuration.authTokenStore.timestampSecs
        // Missing auth info or token gives a duration of 0. Unless the stored timestamp lies in
        // the future, the delay then clamps to 0 and the refresh runs at once.
        val durationSecs = actr?.token?.expiresIn?.toLong() ?: 0L

        AuthController.logger.getLog().i("Auth", "mobi Access Token timestamp: $timestampSecs")
        AuthController.logger.getLog().i("Auth", "mobi Access Token duration: ${durationSecs}s")

        return TimestampAndDuration(timestampSecs, durationSecs)

    }
}
