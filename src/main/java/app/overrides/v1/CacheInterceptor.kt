/*
 * OkHttp interceptor that lets Retrofit calls annotated @FailOpen fall back to cached responses.
 * For such calls, successful bodies are stored in the cache, and 408, 404 and 5xx responses are
 * replaced by a cached entry if one exists. An IOException is turned into a synthetic 500 response
 * used for the cache lookup, and the exception is rethrown when nothing is found. All other
 * requests pass through untouched, and every lookup is logged through RemoteLogHub.
 */
package app.overrides.v1

import app.analytics.RemoteLogHub
import app.cache.Cache
import com.symerex.client.connect.core.log.event.EventConstants
import com.symerex.client.rest.FailOpen
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody
import retrofit2.Invocation

class CacheInterceptor(val cache: Cache) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // The Invocation tag is only present on requests built by Retrofit; without it the request
        // is passed on unchanged.
        val invocation = request.tag(Invocation::class.java)
        if (invocation != null) {
            val method = invocation.method()
            // Only calls marked @FailOpen fall back to the cache
            if (method != null && method.getAnnotation(FailOpen::class.java) != null) {
                return try {
                    val response = chain.proceed(request)
                    cacheResponse(response)
                } catch (e: IOException) {
                    // The synthetic 500 response wraps the original request and serves only as the
                    // argument to cache.get.
                    val errorResponse = Response.Builder()
                        .request(request)
                        .protocol(Protocol.HTTP_1_1)
                        .receivedResponseAtMillis(System.currentTimeMillis())
                        .code(500)
                        .message(e.message ?: "")
                        .body(ResponseBody.create(MediaType.parse("text/html"), "Fake 500 error for fetching cached response"))
                        .header("Cache-Control", "no-cache")
                        .build()
                    val cachedResponse = cache.get(errorResponse)
                    logCacheLookup(errorResponse, cachedResponse, e)
                    // When no cached entry exists, the original IOException propagates to the
                    // caller.
                    cachedResponse ?: throw e
                }
            }
        }
        return chain.proceed(request)
    }

    fun cacheResponse(response: Response): Response {
        val code = response.code()
        // Example: a 503 or 404 triggers a cache lookup, while a 401 skips both branches and is
        // returned as is.
        if (code == 408 || code == 404 || code >= 500) {
            val errorResponse = cache.get(response)
            logCacheLookup(response, errorResponse, null)
            return errorResponse ?: response
        }

        if (response.isSuccessful) {
            val body = response.body() ?: return response
            val content = body.string()
            cache.put(response, content)
            RemoteLogHub.getInstance().log("ClientCacheInterceptor", EventConstants.LogLevel.DEBUG, "Stored to cache. Response: $response")
            // The body was consumed above, so the response is rebuilt with its content
            return response.newBuilder().body(ResponseBody.create(body.contentType(), content)).build()
        }
        return response
    }

    fun logCacheLookup(response: Response, entryInCache: Response?, exception: Exception?) {
        val sb = StringBuilder()
            .append("Searched in cache. ")
            .append("Response: ").append(response).append(". ")
            .append("Entry in cache: ").append(entryInCache).append(". ")
            .append(if (exception != null) "Exception: $exception" else "")
        RemoteLogHub.getInstance().log("ClientCacheInterceptor", EventConstants.LogLevel.DEBUG, sb.toString())
    }
}
