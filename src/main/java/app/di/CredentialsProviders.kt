/*
 * Bundles two lazy suppliers: an IdmPlugin and nullable authentication info.
 */
package app.di

import app.auth.IdmPlugin
import com.symerex.client.auth.data.AuthenticationInfo

class CredentialsProviders(
    val idmPluginProvider: () -> IdmPlugin,
    val userCredentialsPrompter: () -> AuthenticationInfo?
)
