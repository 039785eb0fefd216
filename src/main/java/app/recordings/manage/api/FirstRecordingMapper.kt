package app.recordings.manage.api

import com.symerex.client.rest.data.Recording
import com.symerex.client.rest.data.RecordingsResponse
import rx.functions.Func1

/**
 * The first recording of a response, or null when it has none.
 */
object FirstRecordingMapper : Func1<RecordingsResponse, Recording?> {
    override fun call(response: RecordingsResponse): Recording? = response.recording?.firstOrNull()
}
