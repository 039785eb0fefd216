/*
 * Wraps another CallAdapter so that each adapted Call becomes an ExceptionInterceptingCall; the
 * delegate's adapt must therefore return a Call, or the cast fails.
 */
package com.symerex.client.rest.diagcodes

import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter

internal class MobiCallAdapter constructor(val realCallAdapter: CallAdapter<Any, Any>) : CallAdapter<Any, Any> {

    override fun responseType(): Type = realCallAdapter.responseType()

    override fun adapt(call: Call<Any>): Any
            = ExceptionInterceptingCall(realCallAdapter.adapt(call) as Call<Any>)
}
