/*
 * Builds a bracketed error-code string from a prefix and optional parts, where each part is left
 * out while it still holds its -1 or empty default. Callers set the public fields directly or
 * through the chainable withError and withTag, then call build.
 */
package app.error.code

import com.symerex.client.rest.MobiErrorException
import retrofit2.HttpException

class ErrorCodeBuilder(private var codePrefix: String) {

    @JvmField var httpStatus: Int = -1
    @JvmField var subCode: Int = -1
    private var detailCode: Long = -1
    @JvmField var tag = ""

    /**
     * The HTTP status part of the code.
     */
    var code: Int
        get() = httpStatus
        set(value) {
            httpStatus = value
        }

    /**
     * Parts are added in a fixed order, zero-padding the status to three digits and upper-casing
     * the tag: prefix "E", status 5, subCode 3 and tag "net" give "(E-005-3-[NET])". An empty
     * result is returned without parentheses.
     */
    fun build(): String {
        var errorCode: String = codePrefix
        if (-1 != httpStatus) {
            errorCode += java.lang.String.format("-%03d", httpStatus)
        }
        if (-1 != subCode) {
            errorCode += "-$subCode"
        }
        if (-1L != detailCode) {
            errorCode += java.lang.String.format("-0x%x", detailCode)
        }
        if (tag.isNotEmpty()) {
            errorCode += "-[${tag.toUpperCase()}]"
        }

        if (errorCode.isEmpty()) {
            return errorCode
        }
        return "($errorCode)"
    }

    /**
     * An HttpException puts its status in subCode, not in httpStatus. Any other throwable type
     * leaves every field as it was.
     */
    fun withError(error: Throwable): ErrorCodeBuilder {
        if (error is HttpException) {
            this.subCode = error.code()
        } else if (error is MobiErrorException) {
            this.subCode = error.httpErrorCode
            this.tag = error.errorCode
        }
        return this
    }

    fun withTag(tag: String?): ErrorCodeBuilder {
        this.tag = tag ?: ""
        return this
    }
}
