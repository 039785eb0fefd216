/*
 * Rx action that logs and then asks the refresher's AuthController to refresh the access token,
 * passing true.
 */
package app.auth

import com.symerex.client.auth.AuthController
import rx.functions.Action0

internal class RefreshTokensAction(private val tokenRefresher: TokenRefresher) : Action0 {

    override fun call() {
        AuthController.logger.getLog().i("Auth", "refreshing tokens now")

        tokenRefresher.authController.refreshAccessToken(true)
    }

}
