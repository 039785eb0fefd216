package app.recordings.manage

import com.symerex.client.rest.data.Recording
import com.symerex.client.rest.data.RecordingListResponse
import rx.functions.Func1

/**
 * The response's recordings that belong to the series; an absent list gives an empty one.
 */
class ToListSeries(private val seriesId: String) : Func1<RecordingListResponse, List<Recording>> {
    override fun call(response: RecordingListResponse): List<Recording> {
        return response.recordings?.recording.orEmpty().filter { it.series_id == seriesId }
    }
}
