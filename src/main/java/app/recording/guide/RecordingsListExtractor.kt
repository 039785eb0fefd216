/*
 * Rx mapper that pulls the recording list out of a response.
 */
package app.recording.guide

import rx.functions.Func1
import com.symerex.client.rest.data.Recording
import com.symerex.client.rest.data.RecordingsResponse

class RecordingsListExtractor : Func1<RecordingsResponse?, List<Recording?>?> {
    override fun call(result: RecordingsResponse?): List<Recording?>? {
        // A null response and a null list both become an empty list.
        return result?.recording ?: emptyList()
    }

    companion object {
        val INSTANCE = RecordingsListExtractor()
    }
}
