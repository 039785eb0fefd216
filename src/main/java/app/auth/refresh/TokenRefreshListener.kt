/*
 * Callbacks taking a refresh result, one for success and one for failure.
 */
package app.auth.refresh

import app.auth.RefreshResult

interface TokenRefreshListener {
    fun onTokenRefreshed(refreshResult: RefreshResult)
    fun onTokenRefreshFailed(refreshResult: RefreshResult)
}
