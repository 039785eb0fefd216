/*
 * Shared callback that does nothing when it is invoked.
 */
package com.symerex.client.connect.mobile.recordings

val NoOpAction: () -> Unit = object : () -> Unit {
    override fun invoke() {
        // no-op
    }
}
