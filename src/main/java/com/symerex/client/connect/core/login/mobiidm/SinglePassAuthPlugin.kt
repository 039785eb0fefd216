/*
 * Logs a user in with a single password-grant token request. login builds the request through
 * getAuthToken, sends it synchronously through the shared IDM auth service, and turns the returned
 * token into authentication info. Both error responses and empty bodies end in
 * AuthenticationException. fetchAuthInfo returns an empty result and logout does nothing, so only
 * login contacts the server.
 */
package com.symerex.client.connect.core.login.mobiidm

import com.symerex.client.auth.AuthenticationException
import com.symerex.client.auth.data.AuthenticationInfo
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import com.symerex.client.rest.MobiRestUtility
import com.symerex.platform.identity.dto.Token
import app.analytics.RemoteLogHub
import app.auth.RefreshResult
import retrofit2.Response
import okhttp3.OkHttpClient

/**
 * single-pass auth plugin
 */
internal class SinglePassAuthPlugin : MobiAuthPlugin() {
    override fun login(httpClient: OkHttpClient, username: String, password: String): AuthenticationInfo {
        RemoteLogHub.getInstance().log(TAG, LogLevel.DEBUG, "Single pass login invoked")
        val tokenResponse = getAuthToken(httpClient, username, password)
        // A successful response can still have no body, and that case is also raised as an
        // authentication failure.
        val token = tokenResponse.body() ?: throw AuthenticationException(tokenResponse)
        return AuthenticationInfo.CREATOR.fromToken(token, null)
    }

    /**
     * This plugin fetches no further auth info, so callers always get an empty refresh result.
     */
    override fun fetchAuthInfo(httpClient: OkHttpClient, parentInfo: AuthenticationInfo?): RefreshResult {
        return RefreshResult.empty()
    }

    override fun logout(httpClient: OkHttpClient, authenticationInfo: AuthenticationInfo?) = Unit

    /**
     * helper method that performs authentication based on the username and password entered
     */
    private fun getAuthToken(httpClient: OkHttpClient, username: String, password: String): Response<Token> {
        val tokenRequestPostData = TokenRequestPostData().apply {
            this.grant_type = GRANT_TYPE_PASSWORD
            this.username = username
            this.password = password
            this.scope = ROLE_VERIFIED_IDENTIFY
            this.ext_credential_source = OPERATOR_IDAM
        }
        // The service is built once and shared, so the client passed here only takes effect on the
        // first call.
        val idmAuthService = getIdmAuthService(httpClient)
        RemoteLogHub.getInstance().log(TAG, LogLevel.INFO, "getting auth token for userid and password")

        // execute() blocks the calling thread until the response arrives.
        val response = idmAuthService.getAuthTokenFromIdmAuth(
                "authentication",
                tokenRequestPostData)
                .execute()

        // The failing response is carried inside the exception for the caller.
        if (MobiRestUtility.isErrorResponse(response)) {
            RemoteLogHub.getInstance().log(TAG, LogLevel.ERROR, "loginWithUsernamePassword getAccessToken() Reason:" + response.message())
            RemoteLogHub.getInstance().log(TAG, LogLevel.ERROR, "loginWithUsernamePassword getAccessToken() Body :" + response.errorBody())
            throw AuthenticationException(response)
        }
        return response
    }


    companion object {
        private const val GRANT_TYPE_PASSWORD = "password"
        private const val OPERATOR_IDAM = "operator_idam"
        private const val ROLE_VERIFIED_IDENTIFY = "role_verified_identity"
        private const val TAG = "SinglePassAuthPlugin"
    }
}
