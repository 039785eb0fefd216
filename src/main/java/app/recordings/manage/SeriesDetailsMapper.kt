/*
 * Turns a list of series details into an Observable that emits them in the order of the given
 * series ids.
 */
package app.recordings.manage

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.rest.data.Recording
import com.symerex.client.rest.data.SeriesData
import app.track.model.CollectionUtils
import rx.Observable
import rx.functions.Func1

class SeriesDetailsMapper(val seriesIds: List<String>, val detailsFunc: (Recording, HashMap<String, Any?>) -> ContentData) : Func1<Any, Any> {
    override fun call(o: Any): Any {
        val seriesDataList = o as List<SeriesData>
        // An empty list gives an empty Observable.
        return if (CollectionUtils.isEmpty(seriesDataList)) {
            Observable.empty<Any>()
        } else {
            val detailsMap = HashMap<String, SeriesData>()
            // If two entries share an id, the later one wins.
            for (seriesData in seriesDataList) {
                detailsMap.put(seriesData.id, seriesData)
            }
            // Ids without details are dropped, and a repeated id emits its details again: ids [a,
            // b, a] with details only for a emit a, a.
            Observable.from(this.seriesIds).filter { detailsMap[it] != null }.map { detailsMap[it] }
        }
    }
}
