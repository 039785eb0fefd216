/*
 * Binds an endpoint substring and a retry source to a RetryOption. Equality checks all three
 * fields while the hash uses only retrySource, which stays consistent with equals.
 */
package app.overrides.v1.retry

data class RetryData(val api: String,
                     val retrySource: String,
                     val retryOption: RetryOption) {

    override fun hashCode(): Int {
        return retrySource.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RetryData) return false

        if (api != other.api) return false
        if (retrySource != other.retrySource) return false
        if (retryOption != other.retryOption) return false

        return true
    }
}
