/*
 * Decorates a Retrofit Call so that its failures come back as ExtendedHttpException or
 * ExtendedIOException carrying the method's diagnostic code. Every other member forwards to the
 * wrapped call.
 */
package com.symerex.client.rest.diagcodes

import java.io.IOException
import okhttp3.Request
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class ExceptionInterceptingCall constructor(val realCall: Call<Any>) : Call<Any> {

    override fun cancel() = realCall.cancel()

    override fun enqueue(callback: Callback<Any>) = realCall.enqueue(object : Callback<Any> {

        override fun onResponse(call: Call<Any>, response: Response<Any>)
                = callback.onResponse(call, response)

        // The code is looked up through this wrapper's request(), which forwards to the real
        // call's request and its Invocation tag.
        override fun onFailure(call: Call<Any>, t: Throwable)
                = callback.onFailure(call, mapException(t, getDiagnosticCode(this@ExceptionInterceptingCall)))
    })

    override fun clone(): Call<Any> = realCall.clone()

    override fun isExecuted(): Boolean = realCall.isExecuted

    override fun isCanceled(): Boolean = realCall.isCanceled

    override fun request(): Request = realCall.request()

    override fun timeout(): okio.Timeout = realCall.timeout()

    /**
     * Only IOException is mapped here; a non-2xx reply is returned as a Response, and runtime
     * exceptions pass through unchanged.
     */
    override fun execute(): Response<Any> {
        try {
            return realCall.execute()
        } catch (e: IOException) {
            throw mapException(e, getDiagnosticCode(this))
        }

    }
}
