/*
 * Reads a diagnostic code from a throwable or from up to two levels of its causes. It also
 * classifies a throwable, or its direct cause, as a network or server failure.
 */
@file:JvmName("RestUtil")

package com.symerex.client.rest

import com.symerex.client.rest.diagcodes.DiagnosticCodeProvider
import java.io.IOException
import retrofit2.HttpException

fun diagnosticCode(e: Throwable?): Int? {
    return when {
        e is DiagnosticCodeProvider -> e.diagnosticCode
        e?.cause is DiagnosticCodeProvider -> ((e.cause) as? DiagnosticCodeProvider)?.diagnosticCode
        e?.cause?.cause is DiagnosticCodeProvider -> ((e?.cause?.cause) as? DiagnosticCodeProvider)?.diagnosticCode
        else -> null
    }
}

fun Throwable.isNetworkOrServerError() = when {
    this is HttpException && this.code() >= 400 -> true
    // An HTTP status below 400 gives false at once, without looking at the cause.
    this is HttpException -> false
    this is IOException -> true
    cause is HttpException -> (cause as? HttpException)?.code()?.let { it >= 400 } ?: false
    cause is IOException -> true
    else -> false
}

const val BAD_REQUEST = 400
