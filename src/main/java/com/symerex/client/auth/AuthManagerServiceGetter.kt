/*
 * Supplies AuthManagerServiceApi instances through a plain no-argument function type.
 */
package com.symerex.client.auth

import android.content.Context
import com.symerex.client.rest.MobiRestConnector
import com.symerex.platform.identity.rest.AuthManagerServiceApi

class AuthManagerServiceGetter(
    private val authRestConnectorGetter: () -> MobiRestConnector,
    private val context: Context
) : () -> AuthManagerServiceApi {
    /**
     * Calls the connector getter again on each invocation and requests a new service from that
     * connector, caching nothing here.
     */
    override fun invoke() =
            authRestConnectorGetter().getNewService(context, AuthManagerServiceApi::class.java)
}
