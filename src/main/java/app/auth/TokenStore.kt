/*
 * Persists auth info together with its save timestamp. It exposes the access and refresh tokens,
 * an authenticated check and a separately updated billing id.
 */
package app.auth

import com.symerex.client.auth.data.AuthenticationInfo

interface TokenStore {

    fun clear()

    fun saveAuthInfo(authInfo: AuthenticationInfo, timestampSecs: Long) : Boolean

    val authInfo: AuthenticationInfo?

    val accessToken: String?

    val refreshToken: String?

    val timestampSecs: Long

    fun isAuthenticated(): Boolean

    fun updateBillingId(billingId: String): Boolean

    /**
     * The billing id last stored by updateBillingId, or null.
     */
    val billingId: String?

}
