package app.auth.refresh

import app.auth.RefreshResult

object RefreshHelper {

    // Default handling of a refresh result: nothing to do.
    @JvmStatic
    fun validateRefreshResult(listener: TokenRefreshListener, refreshResult: RefreshResult) {
    }
}
