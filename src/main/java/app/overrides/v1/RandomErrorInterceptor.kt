/*
 * Fault-injection interceptor: after each real call it may swap the response for a fake 500 or
 * throw a fake socket timeout, and it logs each injected error.
 */
package app.overrides.v1

import app.analytics.RemoteLogHub
import com.symerex.client.connect.core.log.event.EventConstants
import java.net.SocketTimeoutException
import java.util.Random
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody

class RandomErrorInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // The real request always runs first, so an injected failure happens after the server has
        // already processed it.
        var response = chain.proceed(chain.request())

        // In 20% of calls, fail with either a fake server error or a fake timeout
        if (errorChanceRandom.nextDouble() <= 0.20) {
            // Two independent generators are used: one decides whether to fail, the other picks
            // which failure, each branch about half the time.
            if (errorTypeRandom.nextBoolean()) {
                val message = "throwing fake http 500 error for url : ${chain.request()?.url()}"
                RemoteLogHub.getInstance().log("RandomHttpError", EventConstants.LogLevel.ERROR, message)
                response = Response.Builder()
                    .request(chain.request())
                    .protocol(Protocol.HTTP_1_1)
                    .code(500)
                    .message("FAKE Server Error")
                    .body(ResponseBody.create(MediaType.parse("text/html"), "Fake 500 error for debugging purposes"))
                    .header("Cache-Control", "no-cache")
                    .build()
            } else {
                val message = "throwing fake socket timeout error for url : ${chain.request()?.url()}"
                RemoteLogHub.getInstance().log("RandomIOError", EventConstants.LogLevel.ERROR, message)
                // SocketTimeoutException is an IOException, so callers catching IOException treat
                // it as a network failure.
                throw SocketTimeoutException("FAKE IO ERROR")
            }
        }
        return response
    }

    companion object {
        @JvmField
        val errorChanceRandom = Random()
        @JvmField
        val errorTypeRandom = Random()
    }
}
