/*
 * Maps a recording to a Single list that starts with the given content. Only a partially recorded
 * recording adds a second item, the recording converted to ContentData. A null recording gives a
 * one-item list.
 */
package app.content2

import app.content.util.ContentUtils
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.rest.data.Recording
import rx.Single
import rx.functions.Func1

/**
 * Option for mapping to a content list if the playable content is partially recorded.
 */
class RecordingToContentList(val content: ContentData): Func1<Recording, Single<List<ContentData>>> {
    override fun call(recording: Recording?): Single<List<ContentData>> {
        val contents = mutableListOf<ContentData>()
        contents.add(content)
        if (recording != null && RecordingUtils.isPartiallyRecorded(recording)) {
            contents.add(ContentUtils.recordingToContent(recording))
        }

        return Single.just(contents)
    }
}
