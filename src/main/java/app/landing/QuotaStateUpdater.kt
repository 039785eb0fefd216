/*
 * Maps each quota-change event onto the view model's hasQuota flag, setting false for a ZERO quota
 * type and true for any other.
 */
package app.landing

import app.recordings.manage.QuotaChange
import com.symerex.client.connect.core.recording.QuotaType
import rx.functions.Action1

class QuotaStateUpdater(private val viewModel: QuotaViewModel): Action1<Any> {
    override fun call(obj: Any) {
        val quotaChange = obj as QuotaChange
        if (QuotaType.ZERO == quotaChange.newQuotaType) {
            viewModel.hasQuota.value = false
        } else {
            viewModel.hasQuota.value = true
        }
    }
}
