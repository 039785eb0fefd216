/*
 * Mutable refresh and sync flags. isUpdated is true only while refreshState is UPDATED.
 */
package com.symerex.client.vending

class VendingState {
    var refreshState = RefreshState.NEEDS_REFRESH
    var isSyncRequested = false
    var isRefreshingAllowed = false
    val isUpdated: Boolean
        get() = refreshState == RefreshState.UPDATED

    enum class RefreshState {
        NEEDS_REFRESH, REFRESHING, UPDATED
    }
}
