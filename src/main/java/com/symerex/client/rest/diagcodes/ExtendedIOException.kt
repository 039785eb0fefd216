/*
 * An IOException that also carries a diagnostic code, which toString appends; the code may be
 * null.
 */
package com.symerex.client.rest.diagcodes

import java.io.IOException

class ExtendedIOException(message: String?,
                          cause: Throwable?,
                          override val diagnosticCode: Int?)
    : IOException(message, cause), DiagnosticCodeProvider {
    override fun toString() = super.toString() + " - diagnostic code " + diagnosticCode
}
