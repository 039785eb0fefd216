/*
 * Re-sends authorized OkHttp calls after refreshing the access token when the token is already
 * expired or the server answers 401 or 403. intercept decides whether a call is protected, then
 * hands the request to handleAuthResponse along with a lambda that stamps the current bearer token
 * and proceeds down the chain. handleAuthResponse picks a refresh path, and handleRefreshResult
 * either runs the lambda once more or turns the refresh error into an exception or a built
 * response. Token state lives in AuthController, so each send reads the token fresh.
 */
package com.symerex.client.auth

import app.auth.RefreshResult
import app.auth.log
import app.track.model.StringUtils
import com.symerex.client.auth.AuthController.Companion.logger
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.http.RealInterceptorChain
import retrofit2.HttpException
import java.io.IOException
import java.io.InterruptedIOException

/**
 * to initiate request again when there is a authorization failure
 */
class AuthErrorInterceptor(private val authController: AuthController, private val hostGetter: () -> String) :
    Interceptor {

    /**
     * Determines what to do with response based on auth error
     */
    @Throws(IOException::class)
    fun handleAuthResponse(request: Request, proceed: (Request) -> Response): Response {
        var response: Response
        // An expired token is refreshed before anything is sent, so the request goes out only
        // after the refresh instead of first failing with 401.
        if (authController.isAccessTokenExpired) {
            logger.log.info(TAG, "access token detected as expired - we will have to refresh first")
            response = retryWithRefreshedToken(request, proceed)
        } else {
            response = proceed(request)
            if (isAuthorizationFailure(response)) {
                // Building the exception parses a clone of the buffered body, so this response can
                // still be returned with its body readable when no refresh is attempted.
                val authException = AuthenticationException(response)
                logger.log.info(TAG, "auth error response: " + authException.authErrorResponse)
                if (authException.authErrorResponse?.cannotRecoverWithTokenRefresh() == true) {
                    logger.log.error(
                        TAG, "unrecoverable auth error code " + authException.authErrorResponse?.error_code + ", "
                                + "not performing token refresh"
                    )
                } else if (authException.authErrorResponse?.error_code == "IDM4015") {
                    logger.log.info(TAG, "IP Address changed, performing IP Verification")
                    val refreshTokenResult: RefreshResult = authController.refreshAccessTokenForCurrentIpAddress()
                    response = handleRefreshResult(refreshTokenResult, request, proceed)
                } else {
                    // Any other 401 or 403, including one whose body did not parse, gets one
                    // forced refresh and one retry; a second failure is returned, not retried.
                    response = retryWithRefreshedToken(request, proceed)
                }
            }
        }
        return response
    }

    /**
     * trying to try with refreshed token
     */
    @Throws(IOException::class)
    fun retryWithRefreshedToken(request: Request, proceed: (Request) -> Response): Response {
        logger.log.info(TAG, "trying to refresh mobi access token")
        val refreshTokenResult: RefreshResult = authController.refreshAccessToken(true)
        return handleRefreshResult(refreshTokenResult, request, proceed)
    }

    /**
     * Handle result from attempt to refresh the access token
     */
    @Throws(IOException::class)
    fun handleRefreshResult(
        refreshTokenResult: RefreshResult,
        request: Request,
        proceed: (Request) -> Response
    ): Response {
        // When isRefreshNeeded is true the request is sent once more through proceed, which picks
        // up the newest bearer token.
        if (refreshTokenResult.isRefreshNeeded) {
            logger.log.info(TAG, "refresh success")
            return proceed(request)
        }
        // Otherwise the refresh error decides the outcome: IOException and InterruptedException
        // are thrown unchanged, an HttpException becomes a built response with its status, message
        // and error body, and anything else is wrapped in an IOException; no error at all means no
        // usable token.
        val exception: Throwable = refreshTokenResult.error?.run {
            logger.log.error(TAG, "Could not refresh access token for request: $request")
            when (this) {
                is IOException,
                is InterruptedException -> this
                is HttpException -> return Response.Builder()
                    .code(this.code())
                    .request(request)
                    .protocol(Protocol.HTTP_1_1)
                    .message(this.message())
                    .body(this.response()?.errorBody())
                    .build()
                else -> IOException("could not refresh access token: $this")
            }
        } ?: IOException("no valid token available for protected call: $request").also {
            logger.log.error(TAG, "no valid token available for protected call: $request")
        }
        throw exception
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // Any Chain that is not OkHttp's RealInterceptorChain fails this cast with a
        // ClassCastException.
        val realChain = chain as RealInterceptorChain
        val hasAuthHeader = realChain.request().header("authorization") != null
        // Only requests that already carry an authorization header and target the host from
        // hostGetter take part in refresh; hostGetter is read per call. A request with the header
        // but aimed at another host is proceeded unchanged.
        val isProtectedCall = hasAuthHeader && realChain.request().url().host() == hostGetter.invoke()
        logger.log.verbose(TAG, "Got ${if (isProtectedCall) "PROTECTED" else "UNPROTECTED"}"
            + " call ${realChain.request().method()} ${realChain.request().url()}")
        try {
            return if (isProtectedCall) {
                logger.log.verbose(TAG, "handling with token refresh scheme")
                handleAuthResponse(realChain.request()) { request ->
                    // get latest token
                    val accessToken = authController.bearerToken
                    if (accessToken.isNullOrEmpty()) {
                        // user must have logged out, don't attempt to proceed with request
                        throw IOException("user logged out")
                    }
                    // make the request again with updated token
                    logger.log.verbose(TAG, "making protected request for ${request.url()} with latest access token")
                    val authorizedRequest = request.newBuilder()
                        .header("authorization", accessToken)
                        .build()
                    val response = realChain.proceed(authorizedRequest)
                    logger.log.verbose(TAG, "got back response for ${request.url()} with code ${response.code()}")
                    // Failures are only logged here; the choice to refresh is made by
                    // handleAuthResponse.
                    if (!response.isSuccessful || isAuthorizationFailure(response)) {
                        logger.log.error(
                            TAG, "response not successful, code returned : ${response.code()}"
                        )
                    }
                    response
                }
            } else {
                // proceed with request
                logger.log.verbose(TAG, "proceeding with request")
                realChain.proceed(realChain.request())
            }
        } catch (irx: InterruptedException) {
            logger.log.error(TAG, "AuthErrorInterceptor: got InterruptedException!\nRequest: ${realChain.request()}" +
                " ${StringUtils.stackTraceOf(irx)}")
            // InterruptedException is rethrown as InterruptedIOException so the failure reaches
            // OkHttp callers as the IOException that intercept declares.
            throw InterruptedIOException("InterruptedException handling protected call: $irx")
        } catch (iox: IOException) {
            logger.log.error(
                TAG,
                "AuthErrorInterceptor: got IOException: $iox\nRequest: ${realChain.request()} \n" +
                    StringUtils.stackTraceOf(iox)
            )
            throw iox
        }
    }

    companion object {

        private val TAG = AuthErrorInterceptor::class.java.simpleName

        /**
         * Treats both 401 and 403 as failures a token refresh may fix, and logs an error each time
         * it returns true.
         */
        fun isAuthorizationFailure(response: Response): Boolean {
            return if (response.code() == 401 || response.code() == 403) {
                logger.log.error(TAG, "not authorized: got error code ${response.code()} for request ${response.request()}")
                true
            } else {
                false
            }
        }
    }

}
