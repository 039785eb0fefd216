/*
 * Holds a login failure: a display message plus the server's error text, code and HTTP status,
 * with an optional flag to show a diagnostic code. It is built from an AuthErrorResponse or from a
 * message alone, and can be turned into a MobiErrorException.
 */
package com.symerex.client.connect.mobile.login

import com.symerex.client.auth.AuthErrorResponse
import com.symerex.client.rest.MobiErrorException
import com.symerex.platform.core.dto.ErrorWrapper

data class LoginError(
    var message: String,
    var errorMessage: String,
    var code: String,
    var httpCode: Int,
    var shouldShowDiagnosticCode: Boolean = false,
) {
    /**
     * A message-only error gets empty error text and code and an httpCode of -1.
     */
    constructor(message: String) : this(message, "", "", -1)

    companion object {
        @JvmStatic
        fun fromAuthErrorResponse(message: String, response: AuthErrorResponse): LoginError =
            LoginError(message, response.error_message, response.error_code, response.httpCode())

        @JvmStatic
        fun LoginError.toMobiErrorException(): MobiErrorException {
            val wrapper = ErrorWrapper()
            wrapper.errorCode = code
            wrapper.errorMessage = errorMessage
            return MobiErrorException(wrapper, null).httpErrorCode(httpCode)
        }
    }

    /**
     * Mutates this instance and returns it for chaining, e.g.
     * LoginError("x").showDiagnosticCode().
     */
    fun showDiagnosticCode(): LoginError {
        this.shouldShowDiagnosticCode = true
        return this
    }
}
