package com.symerex.client.rest.diagcodes

/**
 * Implemented by exceptions that carry the diagnostic code of the failed call, null when the
 * call has none.
 */
interface DiagnosticCodeProvider {
    val diagnosticCode: Int?
}
