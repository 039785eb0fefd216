package app.overrides.v1

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okio.Buffer

/**
 * Compresses request bodies with gzip unless the request already sets a Content-Encoding.
 */
class GzipRequestInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        // Requests without a body, such as GET, are sent unchanged.
        if (originalRequest.body() == null || originalRequest.header("Content-Encoding") != null) {
            return chain.proceed(originalRequest)
        }

        // The compressed body is buffered so that its length is known
        val gzipBody = GzipRequestBody(originalRequest.body())
        val buffer = Buffer()
        // The whole compressed body is held in memory before sending.
        gzipBody.writeTo(buffer)

        val newRequest: Request = originalRequest.newBuilder()
            .header("Content-Encoding", "gzip")
            .header("Content-Type", "application/gzip")
            .method(originalRequest.method(), BufferedRequestBody(gzipBody, buffer))
            .build()

        return chain.proceed(newRequest)
    }
}
