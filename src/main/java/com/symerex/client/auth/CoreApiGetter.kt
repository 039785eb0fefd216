/*
 * Supplies CoreAPI instances as a no-argument function: each call runs the connector getter and
 * requests a new CoreAPI service for the stored context.
 */
package com.symerex.client.auth

import android.content.Context
import com.symerex.client.rest.CoreAPI
import com.symerex.client.rest.MobiRestConnector

class CoreApiGetter(
    private val authRestConnectorGetter: () -> MobiRestConnector,
    private val context: Context
) : () -> CoreAPI {
    override fun invoke(): CoreAPI =
            authRestConnectorGetter().getNewService(context, CoreAPI::class.java)
}
