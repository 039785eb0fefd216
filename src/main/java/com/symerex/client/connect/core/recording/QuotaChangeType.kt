package com.symerex.client.connect.core.recording

/**
 * Direction of a change of the recording quota type between two loads: to a smaller quota
 * (ZERO < FIXED < UNLIMITED), to a larger one, or none.
 */
enum class QuotaChangeType {
    NONE,
    UPGRADE,
    DOWNGRADE
}
