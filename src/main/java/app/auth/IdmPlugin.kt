/*
 * Hooks for an identity provider: whether it is external, fetching auth info as a RefreshResult,
 * and logout.
 */
package app.auth

import com.symerex.client.auth.data.AuthenticationInfo
import okhttp3.OkHttpClient

interface IdmPlugin {

    fun isExternalIdm() : Boolean

    fun fetchAuthInfo(owner: OkHttpClient, authInfo: AuthenticationInfo) : RefreshResult

    fun logout(owner: OkHttpClient, authInfo: AuthenticationInfo?) : Unit

}
