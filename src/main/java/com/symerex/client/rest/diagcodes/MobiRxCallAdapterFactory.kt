/*
 * Lets a shared RxJavaCallAdapterFactory choose the adapter and wraps any result in
 * RxJavaWithDiagCodesCallAdapter. When the RxJava factory returns null for a type, this factory
 * returns null too.
 */
package com.symerex.client.rest.diagcodes

import java.lang.reflect.Type
import retrofit2.CallAdapter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory

class MobiRxCallAdapterFactory : CallAdapter.Factory() {

    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        val callAdapter = baseFactory.get(returnType, annotations, retrofit)
        return if (callAdapter != null) {
            RxJavaWithDiagCodesCallAdapter(callAdapter)
        } else {
            callAdapter
        }
    }

    companion object {
        private val baseFactory = RxJavaCallAdapterFactory.create()
    }
}
