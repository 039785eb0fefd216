/*
 * Claims only return types whose raw type is Call. It takes the adapter that the later factories
 * would have chosen for that type and wraps it in MobiCallAdapter; other types get null, so
 * Retrofit moves on.
 */
package com.symerex.client.rest.diagcodes

import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit

internal class MobiCallAdapterFactory : CallAdapter.Factory() {

    override fun get(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        if (getRawType(type) == Call::class.java) {
            val delegate = retrofit.nextCallAdapter(this, type, annotations)
            return if (delegate != null) {
                MobiCallAdapter(delegate as CallAdapter<Any, Any>)
            } else {
                null
            }

        }

        return null
    }
}
