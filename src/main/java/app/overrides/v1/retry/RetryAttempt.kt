/*
 * Lets RetryInterceptorBase resend the same request through one chain, keeping the latest response
 * and the latest IOException.
 */
package app.overrides.v1.retry

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.net.HttpURLConnection.HTTP_CLIENT_TIMEOUT
import java.net.HttpURLConnection.HTTP_INTERNAL_ERROR

/**
 * Attempts to retry api calls.
 */
class RetryAttempt(val chain: Interceptor.Chain, val request: Request) : RetryInterceptorBase.Retryer {
    private lateinit var lastResponse: Response
    private var lastException: IOException? = null

    override fun attempt(): Boolean {
        try {
            lastResponse = chain.proceed(request)
            // Success means any status except 408 that is below 500. For example, 404 counts as
            // success and 503 does not.
            return lastResponse.code() != HTTP_CLIENT_TIMEOUT && lastResponse.code() < HTTP_INTERNAL_ERROR
        } catch (e: IOException) {
            lastException = e
        }

        return false
    }

    /**
     * Throws if no attempt has produced a response yet, since lastResponse is lateinit.
     */
    override fun response(): Response = lastResponse

    override val exception: IOException?
        get() = lastException

}
