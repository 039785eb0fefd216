/*
 * Registers the two adapter factories and supplies the helpers they share. These helpers read a
 * call's diagnostic code and turn Retrofit errors into code-carrying exceptions, either directly
 * or inside RxJava streams.
 */
package com.symerex.client.rest.diagcodes

import java.io.IOException
import retrofit2.Call
import retrofit2.HttpException
import retrofit2.Invocation
import retrofit2.Retrofit
import rx.Completable
import rx.Observable
import rx.Single

/**
 * Retrofit asks factories in the order they were added, so the plain-Call factory is tried first.
 */
fun Retrofit.Builder.addMobiCallAdapterFactories(): Retrofit.Builder {
    addCallAdapterFactory(MobiCallAdapterFactory())
    addCallAdapterFactory(MobiRxCallAdapterFactory())
    return this
}

/**
 * A request without an Invocation tag casts null and ends up as -1.
 */
fun getDiagnosticCode(call: Call<Any>): Int? = getDiagnosticCode(Invocation::class.java.cast(
        call.request().tag(Invocation::class.java)))

fun Observable<*>.mapError(diagCode: Int?) = this.onErrorResumeNext { throwable ->
    Observable.error(mapException(throwable, diagCode))
}

fun mapException(throwable: Throwable, diagCode: Int?) = when {
    throwable is HttpException -> ExtendedHttpException(throwable.response()!!, diagCode)
    // The new exception takes the original's message and cause, but not the original object
    // itself.
    throwable is IOException ->
        ExtendedIOException((throwable as IOException).message, (throwable as IOException).cause, diagCode)
    else -> throwable
}

fun Single<*>.mapError(diagCode: Int?) = this.onErrorResumeNext { throwable ->
    Single.error(mapException(throwable, diagCode))
}

fun Completable.mapError(diagCode: Int?) = this.onErrorResumeNext { throwable ->
    Completable.error(mapException(throwable, diagCode))
}
