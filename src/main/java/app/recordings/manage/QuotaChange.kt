/*
 * Describes a move between two quota types. The two mutable flags are left out of equals, hashCode
 * and copy.
 */
package app.recordings.manage

import com.symerex.client.connect.core.recording.QuotaChangeType
import com.symerex.client.connect.core.recording.QuotaType

data class QuotaChange(
        val newQuotaType: QuotaType,
        val previousQuotaType: QuotaType,
        val quotaChangeType: QuotaChangeType
) {
    var selectedIndex: Boolean = false
    var pending: Boolean = false
}
