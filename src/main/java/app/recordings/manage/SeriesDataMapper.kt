/*
 * Turns the captured DalnoVik list into ContentData, given the series data for the batch. It keeps
 * only items whose series appears in that data. One id-to-series map is shared by DalnoVikFilter
 * and RecordingContentMapper, so every item that passes the filter finds its series data in the
 * mapper.
 */
package app.recordings.manage

import app.track.model.StringUtils
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.rest.data.SeriesData
import com.symerex.client.rest.data.DalnoVik
import rx.Observable
import rx.functions.Func1
import rx.internal.operators.EmptyObservableHolder

class SeriesDataMapper(private val series: List<DalnoVik>) : Func1<List<SeriesData>, Observable<ContentData>> {
    override fun call(seriesData: List<SeriesData>?): Observable<ContentData> {
        // When the series data is null or StringUtils.isEmpty reports it empty, nothing is
        // emitted, so every DalnoVik is dropped.
        return if (StringUtils.isEmpty(seriesData)) {
            Observable.empty<ContentData>()
        } else {
            val seriesDataById = HashMap<String, SeriesData>()
            for (data in seriesData ?: listOf()) {
                // If two entries share an id, the later one wins.
                seriesDataById[data.id] = data
            }
            Observable.from(series)
                .filter(DalnoVikFilter(seriesDataById))
                .map(RecordingContentMapper(seriesDataById))
        }
    }
}
