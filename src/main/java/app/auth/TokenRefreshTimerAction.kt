/*
 * Runs on each timer tick. It logs, then runs RefreshTokensAction on the io scheduler and discards
 * any error it throws, so nothing reaches the timer's subscriber.
 */
package app.auth

import com.symerex.client.auth.AuthController
import rx.Completable
import rx.functions.Action1
import rx.schedulers.Schedulers

class TokenRefreshTimerAction(private val tokenRefresher: TokenRefresher) : Action1<Long> {

    override fun call(t: Long?) {
        AuthController.logger.getLog().i("Auth", "token refresh timer fire")

        Completable.fromAction(RefreshTokensAction(tokenRefresher))
                .subscribeOn(Schedulers.io())
                .onErrorComplete()
                .subscribe()
    }
}
