/*
 * Logs a user in through a separate identity service in three steps, each a blocking Retrofit
 * call. First it trades email and password for an identity token, then it fetches the user's
 * billing id with that token, and finally it trades the identity token and billing id for the
 * app's own token through an ext_assertion grant. fetchAuthInfo renews the stored identity token
 * with its refresh token and then repeats the last two steps. The identity credentials travel
 * inside AuthenticationInfo, so later refresh and logout calls can find them.
 */
package com.symerex.client.connect.core.login.mobiidm

import android.content.Context

import com.google.gson.JsonSyntaxException
import com.symerex.client.auth.AccountSuspendedException
import com.symerex.client.auth.AuthErrorResponse
import com.symerex.client.auth.AuthModeChangedException
import com.symerex.client.auth.AuthenticationException
import com.symerex.client.auth.data.AuthenticationInfo
import com.symerex.client.auth.data.IdmCredentialInfo
import com.symerex.client.connect.core.log.event.EventConstants
import com.symerex.client.rest.MobiRestUtility
import com.symerex.platform.identity.dto.Token

import app.auth.RefreshResult
import app.track.model.StringUtils
import app.content.AppUtils as FeatureFlags2
import app.content.ServerConfig
import app.content.Preferences as SharedPrefsManager
import app.analytics.RemoteLogHub
import app.subscribe.TimeUtil
import app.content.util.ContentUtils

import java.io.IOException
import java.util.UUID

import okhttp3.OkHttpClient

import retrofit2.HttpException
import retrofit2.Response

/**
 * Takes a Context only so it can read the device id for the password grant.
 */
class TwoPassAuthPlugin(private val context: Context) : MobiAuthPlugin() {
    /**
     * Builds a password-grant request signed with the configured OAuth client id and secret, then
     * runs it on the calling thread.
     */
    private fun getAuthToken(hostHttpClient: OkHttpClient, email: String, password: String): Response<Token> {
        val deviceId = StringUtils.getDeviceId(context)
        val postData = TokenRequestPostData().apply {
            grant_type = "password"
            oauth_client_id = ServerConfig.getOauthClientId()
            oauth_client_secret = ServerConfig.getOauthClientSecret()
            this.email = email
            this.password = password
            // A blank device id, or one of two characters or fewer such as "ab", is replaced by a
            // fresh random UUID, so each such call sends the server a different device id.
            this.native_device_id = if (!StringUtils.hasText(deviceId) || deviceId.length <= 2) {
                UUID.randomUUID().toString()
            } else {
                deviceId
            }
        }

        val tokenService: IdmAuthAPI = getIdmAuthService(hostHttpClient)
        RemoteLogHub.getInstance().log(
            "TwoPassAuthPlugin", EventConstants.LogLevel.INFO,
            "getting auth token for email and password"
        )
        val response = tokenService.getOAuthToken(postData).execute()

        // An error response is only logged and is still returned. The caller decides success by
        // whether the body is null.
        if (MobiRestUtility.isErrorResponse(response)) {
            RemoteLogHub.getInstance().log("TwoPassAuthPlugin", EventConstants.LogLevel.DEBUG,
                "loginWithUsernamePassword getAccessToken() Reason: " + response.message())
            RemoteLogHub.getInstance().log("TwoPassAuthPlugin", EventConstants.LogLevel.DEBUG,
                "loginWithUsernamePassword getAccessToken() Body: " + response.errorBody())
        }
        return response
    }

    /**
     * Shared by login and fetchAuthInfo to turn an identity access token into user data carrying
     * the billing id needed for the exchange step.
     */
    private fun getUserInfo(hostHttpClient: OkHttpClient, accessToken: String): Response<IdmUserData> {
        val userService: IdmAuthAPI = getIdmAuthService(hostHttpClient)
        val response: Response<IdmUserData> =
            userService.getOAuthUserInfo("authentication", accessToken).execute()
        if (MobiRestUtility.isErrorResponse(response)) {
            RemoteLogHub.getInstance().log("TwoPassAuthPlugin", EventConstants.LogLevel.DEBUG,
                "getUserInfo() Reason: " + response.message())
            RemoteLogHub.getInstance().log("TwoPassAuthPlugin", EventConstants.LogLevel.DEBUG,
                "getUserInfo() Body: " + response.errorBody())
        }
        return response
    }

    /**
     * Performs the final exchange. The identity access token is the assertion, its source is
     * tagged "idamservice", and the billing id goes in as ext_credential.
     */
    private fun fetchMobiTokenUsingIdmAccessToken(
        hostHttpClient: OkHttpClient,
        token: Token,
        ext_credential: String
    ): RefreshResult {
        val tokenService: IdmAuthAPI = getIdmAuthService(hostHttpClient)
        val postData = TokenRequestPostData()
        postData.grant_type = "ext_assertion"
        postData.ext_assertion = token.accessToken
        postData.ext_assertion_source = "idamservice"
        postData.ext_credential = ext_credential
        postData.scope = "role_verified_identity"

        val idamResponse = tokenService.getAuthTokenFromIdmAuth("authentication",
                postData).execute()
        // The auth time is read after the exchange returns. The same value is stored in the
        // credentials and in the RefreshResult.
        val authTime: Long = TimeUtil.serverNowSeconds()

        // A non-2xx exchange throws. login lets the exception escape, while fetchAuthInfo catches
        // it in its catch-all and returns it as a failed result.
        if (!idamResponse.isSuccessful) {
            throw AuthenticationException(idamResponse)
        }

        val mobiToken: Token? = idamResponse.body()
        var authenticationInfo: AuthenticationInfo? = null
        if (mobiToken != null) {
            // The stored credentials are built from the identity token, not from the app token, so
            // its refresh token stays available for fetchAuthInfo and its access token for logout.
            val idmCredentials = createIdmCredentialInfo(token, authTime, ext_credential)
            authenticationInfo = AuthenticationInfo.CREATOR.create(mobiToken, idmCredentials)
            return RefreshResult.fromAuthInfo(authenticationInfo, authTime)
        } else {
            RemoteLogHub.getInstance().log("TwoPassAuthPlugin", EventConstants.LogLevel.ERROR,
                "fetching veltro token failed for some reason, returning no token")
        }
        // A successful response with no body gives an empty result, which login passes on as a
        // null AuthenticationInfo.
        return RefreshResult.empty()
    }

    override fun login(httpClient: OkHttpClient, username: String, password: String): AuthenticationInfo? {
        RemoteLogHub.getInstance().log("TwoPassAuthPlugin", EventConstants.LogLevel.DEBUG,
            "two pass login invoked")

        // step 1: get the token using email and password
        val authTokenResponse = getAuthToken(httpClient, username, password)
        // A null body is the only failure test here. An error response has no parsed body, so a
        // rejected password ends in an AuthenticationException.
        val idamToken = authTokenResponse.body()
        if (idamToken == null) {
            throw AuthenticationException(authTokenResponse)
        }
        val accessToken = idamToken.accessToken

        // step 2: get the user info with the token from step 1
        val userData = getUserInfo(httpClient, accessToken).body()
        // A missing user-info body also aborts login, before any exchange is attempted.
        if (userData == null) {
            throw AuthenticationException(authTokenResponse)
        }

        // step 3: exchange the token from step 1 and the billing id from step 2 for the final token
        val refreshResult = fetchMobiTokenUsingIdmAccessToken(httpClient, idamToken,
            userData.billing_id)
        // The logging user id is set from the billing id even if the exchange produced no token.
        RemoteLogHub.getInstance().setUserId(userData.billing_id)

        RemoteLogHub.getInstance().log("TwoPassAuthPlugin", EventConstants.LogLevel.DEBUG,
            "loginWithUsernamePassword token.access_token present:" +
                (refreshResult.authInfo?.token?.accessToken != null) +
                ", token.refresh_token present:" +
                (refreshResult.authInfo?.token?.refreshToken != null))

        // This is null when the exchange response had an empty body.
        return refreshResult.authInfo
    }

    override fun fetchAuthInfo(httpClient: OkHttpClient, authInfo: AuthenticationInfo?): RefreshResult {
        // without auth info holding an idm credential there is nothing to renew
        if (authInfo == null)
            return RefreshResult.empty()

        // Renewal depends entirely on the stored identity credentials. Without them there is no
        // refresh token to use.
        val currentCredentials = authInfo.idmCredentialInfo ?: return RefreshResult.empty()

        // Declared outside the try so the catch block can still return renewed credentials if a
        // later step throws.
        var idmCredentials: IdmCredentialInfo? = null
        try {

            // Create the POST data.
            val postData = TokenRequestPostData().apply {
                grant_type = "refresh_token"
                oauth_client_id = ServerConfig.getOauthClientId()
                oauth_client_secret = ServerConfig.getOauthClientSecret()
                // The email comes from the stored logged-in user id, because no username is passed
                // to this method.
                email = SharedPrefsManager.getInstance().loggedInUserId
                refresh_token = currentCredentials.refreshToken
            }

            val tokenService: IdmAuthAPI = getIdmAuthService(httpClient)
            RemoteLogHub.getInstance().log("TwoPassAuthPlugin", EventConstants.LogLevel.INFO,
                "renewing IDAM token")

            val response = tokenService.getRenewedOAuthToken(
                "authentication",
                postData
            ).execute()

            // Is the response good?
            if (!response.isSuccessful) {
                // Failures are mapped in order. A suspended account gives
                // AccountSuspendedException. A server error while single-pass auth is enabled
                // gives AuthModeChangedException. A retryable error, or any code that is not a
                // token-expiry code, gives an HttpException. Only a non-retryable token-expiry
                // code reports the session as expired.
                val authErrorResponse = AuthenticationException.parseErrorResponse(response)
                val errorCode = response.code()
                return if (authErrorResponse.isSuspendedErrorCode()) {
                    RefreshResult.of(AccountSuspendedException(errorCode, authErrorResponse.error_code))
                } else if (AuthErrorResponse.isInternalServerError(errorCode) && isAuthModeChanged()) {
                    RefreshResult.of(AuthModeChangedException())
                } else {
                    if (authErrorResponse.shouldRetryIDAMRefresh() ||
                        !AuthErrorResponse.isTokenExpireErrCode(errorCode)) {
                        RefreshResult.of(HttpException(response))
                    } else {
                        RefreshResult.expired()
                    }
                }
            }

            // Get the token from the response.
            val idamToken: Token? = response.body()
            // A body with a null or empty access token is treated the same as no body.
            val newIdmToken: Token? = if (idamToken?.accessToken.isNullOrEmpty()) {
                null
            } else {
                idamToken
            }

            if (newIdmToken != null) {
                val authTime = TimeUtil.serverNowSeconds()
                // Credentials are rebuilt from the renewed token, keeping the billing id from the
                // old credentials until the exchange supplies a new one.
                idmCredentials = createIdmCredentialInfo(newIdmToken, authTime, currentCredentials.extCredential)

                RemoteLogHub.getInstance().log("TwoPassAuthPlugin", EventConstants.LogLevel.INFO,
                    "got idam token, getting user info")
                RemoteLogHub.getInstance().log("TwoPassAuthPlugin", EventConstants.LogLevel.DEBUG,
                    "new idam token received")

                val userResponse = getUserInfo(httpClient, newIdmToken.accessToken)
                val userData = userResponse.body()
                if (userResponse.isSuccessful && userData != null) {
                    RemoteLogHub.getInstance().log("TwoPassAuthPlugin", EventConstants.LogLevel.INFO,
                        "got user info, now getting veltro token")

                    RemoteLogHub.getInstance().setUserId(userData.billing_id)
                    // On success the whole result comes from the exchange, including its own auth
                    // time and credentials.
                    return fetchMobiTokenUsingIdmAccessToken(httpClient, newIdmToken, userData.billing_id)
                } else {
                    // When user info fails, the old app token is returned with the renewed
                    // identity credentials, so the successful renewal is not thrown away.
                    return RefreshResult.of(
                        Throwable("could not get user info/fetch veltro tokens"),
                        AuthenticationInfo.CREATOR.create(authInfo.token, idmCredentials),
                        TimeUtil.serverNowSeconds()
                    )
                }
            } else {
                // Reached when a successful response has no usable access token. The status code
                // and error body are logged before returning a generic failure.
                val message = "could not refresh idam token : status code ${response.code()} " +
                        "${response.errorBody()?.string()}"
                RemoteLogHub.getInstance().log("TwoPassAuthPlugin", EventConstants.LogLevel.ERROR,
                    message)
                return RefreshResult.of(Throwable("empty response body"))
            }
        } catch (t: Throwable) {
            // Any Throwable is caught here, including the AuthenticationException from a failed
            // exchange. If the identity token had already been renewed, the result pairs the old
            // app token with the new credentials; otherwise it carries no auth info.
            RemoteLogHub.getInstance().log("TwoPassAuthPlugin", EventConstants.LogLevel.ERROR,
                "Error while getting Veltro token through IDAM" +
                        " refresh token: " + t.message)
            ContentUtils.logApiError(t, "TwoPassAuthPlugin", "fetchAuthInfo")

            val authTime = TimeUtil.serverNowSeconds()
            return RefreshResult.of(t,
                idmCredentials?.let { AuthenticationInfo.CREATOR.create(authInfo.token, it) },
                authTime)
        }
    }

    private fun isAuthModeChanged(): Boolean {
        // An auth-mode change means the single-pass feature flag is now on, and it is checked only
        // after a server error during renewal.
        return FeatureFlags2.isSinglePassAuthEnabled()
    }

    override fun logout(httpClient: OkHttpClient, authInfo: AuthenticationInfo?) {
        try {
            // The identity service is contacted only when the stored auth info holds identity
            // credentials; otherwise logout just logs.
            val idamCredentials: IdmCredentialInfo? = authInfo?.idmCredentialInfo

            if (idamCredentials != null) {
                val idmService: IdmAuthAPI = getIdmAuthService(httpClient)
                val accessToken = idamCredentials.accessToken
                val extCredential = idamCredentials.extCredential

                RemoteLogHub.getInstance().log("TwoPassAuthPlugin", EventConstants.LogLevel.INFO,
                    "logout: calling idam logout api")

                // The stored identity access token is sent as a Bearer header together with the
                // billing id. The safe call tolerates the service returning no Call.
                val response: Response<Void>? = idmService.logout("Bearer $accessToken",
                    extCredential)?.execute()

                // The response may be null here, and both log lines use safe calls for that case.
                if (MobiRestUtility.isErrorResponse(response)) {
                    RemoteLogHub.getInstance().log("TwoPassAuthPlugin", EventConstants.LogLevel.ERROR,
                        "User logout - IDAM Service, Reason: ${response?.message()}")
                    RemoteLogHub.getInstance().log("TwoPassAuthPlugin", EventConstants.LogLevel.ERROR,
                        "User logout - IDAM Service, Body: ${response?.errorBody()}")
                } else {
                    RemoteLogHub.getInstance().log("TwoPassAuthPlugin", EventConstants.LogLevel.INFO,
                        "idam logout call successful")
                }
            } else {
                RemoteLogHub.getInstance().log("TwoPassAuthPlugin", EventConstants.LogLevel.INFO,
                    "logout: no idm creds")
            }
        } catch (ex: IOException) {
            // Only IO and JSON parsing errors are swallowed. Any other exception escapes to the
            // caller.
            RemoteLogHub.getInstance().log("TwoPassAuthPlugin", EventConstants.LogLevel.ERROR,
                "Error while logging out: " + ex.message)
        } catch (ex: JsonSyntaxException) {
            RemoteLogHub.getInstance().log("TwoPassAuthPlugin", EventConstants.LogLevel.ERROR,
                "Error while logging out: " + ex.message)
        }

    }


    companion object {
        const val TAG = "TwoPassAuthPlugin"

        /**
         * Tags the credentials with the same "idamservice" source used in the exchange, keeps the
         * token's expiresIn alongside authTime as its base, and starts with an empty map.
         */
        private fun createIdmCredentialInfo(
            token: Token,
            authTime: Long,
            ext_credential: String?
        ): IdmCredentialInfo {
            return IdmCredentialInfo("idamservice",
                    token.accessToken, token.expiresIn, authTime,
                    ext_credential, token.refreshToken,
                    HashMap())
        }
    }
}
