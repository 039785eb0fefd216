/*
 * Rx mapper that picks the first recording out of a recordings response, giving null when the
 * response carries no recording list.
 */
package app.recording.guide

import rx.functions.Func1
import com.symerex.client.rest.data.Recording
import com.symerex.client.rest.data.RecordingsResponse

class FirstRecordingExtractor : Func1<RecordingsResponse, Recording?> {
    override fun call(result: RecordingsResponse): Recording? {
        return if (result.recording != null) result.recording!!.first() else null
    }

    companion object {
        val INSTANCE = FirstRecordingExtractor()
    }
}
