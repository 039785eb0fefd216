/*
 * Retry settings for one endpoint: how many extra tries follow a failed first one, whether each
 * wait is published, and whether retrying stops when the user is not logged in.
 */
package app.overrides.v1.retry

data class RetryOption(val maxRetries: Int = 1,
                       val shouldShowToast: Boolean = false,
                       val retryOnlyIfLoggedIn: Boolean = false) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RetryOption) return false

        if (maxRetries != other.maxRetries) return false
        if (shouldShowToast != other.shouldShowToast) return false
        if (retryOnlyIfLoggedIn != other.retryOnlyIfLoggedIn) return false

        return true
    }

    override fun hashCode(): Int {
        var result = maxRetries
        result = 31 * result + (if (shouldShowToast) 1 else 0)
        result = 31 * result + (if (retryOnlyIfLoggedIn) 1 else 0)
        return result
    }
}
