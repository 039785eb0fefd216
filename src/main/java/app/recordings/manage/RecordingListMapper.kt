/*
 * Adapts a list of recordings into a single emission of their ContentData forms: RecordingManager
 * streams them, toList gathers everything, and toSingle emits that list once.
 */
package app.recordings.manage

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.rest.data.Recording
import rx.Single
import rx.functions.Func1

object RecordingListMapper : Func1<List<Recording>, Single<List<ContentData>>> {
    override fun call(recList: List<Recording>): Single<List<ContentData>> {
        return RecordingManager.instance
                .toContentObservable(recList)
                .toList()
                .toSingle()
    }
}
