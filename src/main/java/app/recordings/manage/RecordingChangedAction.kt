/*
 * Logs any recording change and flags the view model for a light refresh; the changed content,
 * possibly null, is ignored.
 */
package app.recordings.manage

import com.symerex.client.connect.core.datasources.ContentData
import rx.functions.Action1

class RecordingChangedAction(private val owner: ManageRecordingsViewModel) : Action1<ContentData> {
    override fun call(data: ContentData?) {
        owner.logEvent("Recording Action Performed, data changed.")
        owner.pendingLightRefresh = true
    }
}
