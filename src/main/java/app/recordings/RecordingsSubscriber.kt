/*
 * For each successful recording action, sets the view model's status to "recently-recorded" and
 * ignores the emitted content.
 */
package app.recordings

import com.symerex.client.connect.core.datasources.ContentData
import rx.functions.Action1

class RecordingsSubscriber(private val mRecordingsViewModel: RecordingsViewModel) :
    Action1<ContentData> {
    override fun call(contentData: ContentData) {
        mRecordingsViewModel.statusData.value = "recently-recorded"
    }
}
