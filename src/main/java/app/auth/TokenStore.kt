package app.auth

import com.symerex.client.auth.data.AuthenticationInfo

interface TokenStore {

    fun clear()

    /**
     * The caller supplies the current time in seconds instead of this method reading a clock.
     */
    fun isTokenValid(authenticationInfo: AuthenticationInfo, nowSecs: Long) : Boolean

    fun getAuthInfo(): AuthenticationInfo?

    fun getAccessToken(): String?

    fun getRefreshToken(): String?

    fun getExpiryTime(): Long

    fun isAuthenticated(): Boolean

    fun hasProfile(profileId: String): Boolean

}
