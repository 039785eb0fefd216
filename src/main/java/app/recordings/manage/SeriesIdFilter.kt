/*
 * Keeps a recording only when its series_id maps to a non-null value in seriesIds.
 */
package app.recordings.manage

import com.symerex.client.rest.data.Recording
import rx.functions.Func1

internal class SeriesIdFilter(private val seriesIds: HashMap<String, Any>) : Func1<Recording, Boolean> {
    override fun call(recording: Recording): Boolean {
        return seriesIds[recording.series_id] != null
    }
}
