package com.symerex.client.auth.internal

import android.content.Context
import app.auth.IdmPlugin
import app.auth.RefreshResult
import app.auth.TokenStore
import app.auth.store.TokenPairMapper
import app.auth.store.TokenUpdateAction
import app.subscribe.TimeUtil
import com.symerex.client.auth.AccountSuspendedException
import com.symerex.client.auth.AuthController
import com.symerex.client.auth.AuthErrorResponse
import com.symerex.client.auth.AuthenticationException
import com.symerex.client.auth.ProfileSwitchSequence
import com.symerex.client.auth.data.AuthenticationInfo
import com.symerex.client.rest.CoreAPI
import com.symerex.client.rest.MobiRestConnector
import com.symerex.platform.identity.dto.Token
import com.symerex.platform.identity.dto.TokensRequest
import com.symerex.platform.identity.rest.AuthManagerServiceApi
import retrofit2.HttpException

/**
 * Performs one token operation (refresh, IP re-verification or profile switch) for the auth info
 * it was built with. AuthController builds a new one for every operation and saves the result.
 */
class AccessTokenRefresher(
        private val context: Context,
        private val restConnector: MobiRestConnector?,
        private val idmPlugin: IdmPlugin,
        private val profileId: String?,
        private val isAdminProfile: Boolean,
        private val authApi: AuthManagerServiceApi?,
        private val coreApi: CoreAPI,
        val authInfo: AuthenticationInfo?,
        private val timestampSecs: Long
) {

    /**
     * Renews the tokens. Two-pass logins with IDM credentials renew through the IDM plugin, which
     * renews the IDM token and exchanges it again; otherwise the mobi refresh token is used.
     */
    fun refreshAccessToken(accessToken: String?, enableSingleAuthPath: Boolean): RefreshResult {
        val current = authInfo ?: return RefreshResult.empty()
        AuthController.logger.getLog().i(TAG, "refreshing tokens (single auth path: $enableSingleAuthPath, " +
                "profile: $profileId, admin: $isAdminProfile, issued at: $timestampSecs)")
        if (!enableSingleAuthPath && current.idmCredentialInfo != null && restConnector != null) {
            val idmResult = idmPlugin.fetchAuthInfo(restConnector.getHttpClient(context), current)
            // An empty result means the plugin had nothing to renew with; the mobi refresh token
            // is tried then.
            if (idmResult.error != null || idmResult.authInfo != null) {
                return idmResult
            }
        }
        return renewMobiToken(current, accessToken, null)
    }

    /**
     * Re-verifies the session for a changed external IP address and renews the token for it.
     */
    fun verifyIpAndRefresh(tokenStore: TokenStore, profileId: String, externalIp: String): RefreshResult {
        val current = tokenStore.authInfo ?: authInfo ?: return RefreshResult.empty()
        return try {
            val verification = coreApi.getIPVerified(profileId, externalIp).toBlocking().value()
            AuthController.logger.getLog().i(TAG, "ip verification for $externalIp: ${verification?.isVerified}")
            renewMobiToken(current, current.token?.accessToken, externalIp)
        } catch (t: Throwable) {
            errorResult(t)
        }
    }

    /**
     * Exchanges the current token for one of the profile toProfileId.
     */
    fun switchProfile(fromProfileId: String, toProfileId: String): RefreshResult {
        val current = authInfo ?: return RefreshResult.empty()
        val api = authApi ?: return RefreshResult.of(IllegalStateException("no auth service"))
        AuthController.logger.getLog().i(TAG, "switching token from profile $fromProfileId to $toProfileId")
        val sequence = ProfileSwitchSequence<Any?>(ProfileSwitchSequence.Owner(current), fromProfileId, toProfileId)
        val request = TokensRequest().apply {
            this.accessToken = current.token?.accessToken
            this.refreshToken = current.token?.refreshToken
        }
        return try {
            api.switchProfile("authentication", toProfileId, request)
                    .doOnNext(TokenUpdateAction(sequence))
                    .map(TokenPairMapper<Token, RefreshResult>(sequence))
                    .toBlocking()
                    .first()
        } catch (t: Throwable) {
            errorResult(t)
        }
    }

    private fun renewMobiToken(current: AuthenticationInfo, accessToken: String?, ipAddress: String?): RefreshResult {
        val api = authApi ?: return RefreshResult.of(IllegalStateException("no auth service"))
        val refreshToken = current.token?.refreshToken
        if (refreshToken.isNullOrEmpty()) {
            return RefreshResult.expired()
        }
        val request = TokensRequest().apply {
            this.accessToken = accessToken
            this.refreshToken = refreshToken
            this.ipAddress = ipAddress
        }
        return try {
            val token = api.renewToken("authentication", request).toBlocking().first()
            RefreshResult.fromAuthInfo(AuthenticationInfo.CREATOR.create(token, current.idmCredentialInfo),
                    TimeUtil.serverNowSeconds())
        } catch (t: Throwable) {
            errorResult(t)
        }
    }

    /**
     * A suspended account and an expired refresh token get their own results; other failures are
     * passed on as they are.
     */
    private fun errorResult(t: Throwable): RefreshResult {
        val cause = if (t is RuntimeException && t.cause != null && t !is HttpException) t.cause!! else t
        AuthController.logger.getLog().e(TAG, "token operation failed: $cause")
        if (cause is HttpException) {
            val errorResponse = AuthenticationException.parseErrorResponse(cause.response())
            val httpCode = cause.code()
            return if (errorResponse.isSuspendedErrorCode()
                    || errorResponse.error_code.equals(AuthErrorResponse.ACCOUNT_SUSPENDED, ignoreCase = true)) {
                RefreshResult.of(AccountSuspendedException(httpCode, errorResponse.error_code))
            } else if (AuthErrorResponse.isTokenExpireErrCode(httpCode) && !errorResponse.cannotRecoverWithTokenRefresh()) {
                RefreshResult.expired()
            } else {
                RefreshResult.of(cause)
            }
        }
        return RefreshResult.of(cause)
    }

    companion object {
        private const val TAG = "AccessTokenRefresher"
    }
}
