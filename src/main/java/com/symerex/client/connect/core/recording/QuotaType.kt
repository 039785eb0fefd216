/*
 * Quota kinds, each carrying a fixed integer code in value.
 */
package com.symerex.client.connect.core.recording

enum class QuotaType(val value: Int) {
    ZERO(0),
    FIXED(1),
    UNLIMITED(2)
}
