/*
 * Adapts a call through the RxJava adapter, then replaces HttpException and IOException errors in
 * the resulting Observable, Single or Completable with versions that carry the call's diagnostic
 * code.
 */
package com.symerex.client.rest.diagcodes

import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter
import rx.Completable
import rx.Observable
import rx.Single

internal class RxJavaWithDiagCodesCallAdapter(val realCallAdapter: CallAdapter<*, *>) : CallAdapter<Any, Any> {

    private val delegate: CallAdapter<Any, Any> = realCallAdapter as CallAdapter<Any, Any>

    override fun responseType(): Type = delegate.responseType()

    override fun adapt(call: Call<Any>): Any {
        // Read once when the stream is built, from the request's Invocation tag, so every
        // subscription reports this same code.
        val diagnosticCode = getDiagnosticCode(call)
        val original = delegate.adapt(call)
        return when (original) {
            is Observable<*> -> original.mapError(diagnosticCode)
            is Single<*> -> original.mapError(diagnosticCode)
            is Completable -> original.mapError(diagnosticCode)
            else -> original
        }
    }
}
