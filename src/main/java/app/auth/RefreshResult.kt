/*
 * Carries the outcome of a token refresh: an error, auth info with its timestamp, or nothing. The
 * constructor is private, so every instance comes from the companion factories. fromAuthInfo keeps
 * auth info without tokens out of a result.
 */
package app.auth

import app.content.util.ContentUtils
import com.symerex.client.auth.RefreshTokensExpiredException
import com.symerex.client.auth.data.AuthenticationInfo

class RefreshResult private constructor(
        val error: Throwable?,
        val authInfo: AuthenticationInfo?,
        val timestampSecs: Long?
) {

    /**
     * True only when auth info with tokens and a timestamp are both present and ContentUtils says
     * the access token is not expired. The error field is not consulted.
     */
    val isRefreshNeeded: Boolean
        get() {
            return authInfo != null && authInfo.hasTokens() && timestampSecs != null
                    && !ContentUtils.isAccessTokenExpired(authInfo, timestampSecs)
        }

    override fun toString() =
            "RefreshResult(error=$error, authInfo=$authInfo, timestampSecs=$timestampSecs)"

    companion object {

        fun empty() =
                RefreshResult(error = null, authInfo = null, timestampSecs = null)

        fun expired() =
                RefreshResult(error = RefreshTokensExpiredException(), authInfo = null, timestampSecs = null)

        /**
         * Auth info without tokens collapses to empty(), and the timestamp is dropped.
         */
        fun fromAuthInfo(authInfo: AuthenticationInfo, timestampSecs: Long) =
                if (authInfo?.hasTokens() == true) {
                    RefreshResult(error = null, authInfo = authInfo, timestampSecs = timestampSecs)
                } else {
                    empty()
                }

        /**
         * Auth info and timestamp are optional here and are stored as given, with no token check.
         */
        fun of(error: Throwable, authInfo: AuthenticationInfo? = null, timestampSecs: Long? = null) =
                RefreshResult(error = error, authInfo = authInfo, timestampSecs = timestampSecs)

    }

}
