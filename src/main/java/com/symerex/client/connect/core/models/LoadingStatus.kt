package com.symerex.client.connect.core.models

/**
 * value gives each state a fixed integer that does not depend on declaration order.
 */
enum class LoadingStatus (val value: Int) {
    LOADING(0),     // Loading has started or in progress.
    COMPLETE(1),    // Loading is complete.
    FAILURE(-1)     // Loading has failed.
}
