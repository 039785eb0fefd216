/*
 * Turns a page of DalnoVik series recordings into a stream of ContentData. It first records
 * whether the series cursor has more pages. It then fetches details for the series ids in batches
 * and passes the collected results, together with the original page, to SeriesDataMapper.
 */
package app.datasource

import rx.Observable
import rx.functions.Func1

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.rest.data.DalnoVik

import app.recordings.manage.InventoryMapper
import app.recordings.manage.SeriesDataMapper
import app.recordings.manage.SeriesDetailsLoader

/**
 * Used to map series recording ids to series details
 */
class DalnoVikIdsMapper(private val loader: RecordingDataSource) : Func1<List<DalnoVik>, Observable<ContentData>>
{

    override fun call(recordings: List<DalnoVik>?): Observable<ContentData>? {
        // hasMore is set before any mapping and comes from dalnoVikCursor, not recordingCursor. It
        // is false when no cursor exists.
        loader.hasMore = loader.dalnoVikCursor?.hasNext() ?: false
        return recordings?.let {
            RecordingManager.run {
                // series ids are requested in chunks of 30
                RecordingUtils
                        .splitList(it.map { e -> e.series_id }, 30)
                        .flatMap(SeriesDetailsLoader)
                        .flatMap(InventoryMapper)
                        .toList()
                        .flatMap(SeriesDataMapper(recordings))
            }
        }
    }

}
