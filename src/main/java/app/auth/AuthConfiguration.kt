/*
 * Bundles what the auth code depends on: a context, the identity plugin, a connector supplier,
 * profile info, a token store and a single-auth-path flag. Both API getters default to getters
 * built from the same connector supplier and context. The token store defaults to
 * DefaultAuthTokenStore built from the context.
 */
package app.auth

import android.content.Context
import app.auth.store.DefaultAuthTokenStore
import com.symerex.client.auth.AuthManagerServiceGetter as AuthApiGetter
import com.symerex.client.auth.CoreApiGetter
import com.symerex.client.rest.CoreAPI
import com.symerex.client.rest.MobiRestConnector
import com.symerex.platform.identity.rest.AuthManagerServiceApi

data class AuthConfiguration(
        val context: Context,

        val idmPlugin: IdmPlugin,

        val authRestConnectorGetter: () -> MobiRestConnector,

        val authApiGetter: () -> AuthManagerServiceApi? = AuthApiGetter(authRestConnectorGetter, context),

        val coreApiGetter: () -> CoreAPI = CoreApiGetter(authRestConnectorGetter, context),

        val profileInfoFetcher: ProfileInfo,

        val authTokenStore: TokenStore = DefaultAuthTokenStore(context),

        var enableSingleAuthPath: Boolean
) {

}
