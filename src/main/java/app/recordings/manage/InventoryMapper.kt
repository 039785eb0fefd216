/*
 * Flattens a SeriesResponse into an Observable that emits each of its inventories as a separate
 * SeriesData item.
 */
package app.recordings.manage

import com.symerex.client.rest.data.SeriesData
import com.symerex.client.rest.data.SeriesResponse
import rx.Observable
import rx.functions.Func1

object InventoryMapper : Func1<SeriesResponse, Observable<SeriesData>> {
    override fun call(seriesResponse: SeriesResponse) = Observable.from(seriesResponse.inventories)
}
