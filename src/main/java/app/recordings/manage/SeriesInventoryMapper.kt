/*
 * Flattens a series response into an Observable that emits each of its inventories in order.
 */
package app.recordings.manage

import com.symerex.client.rest.data.SeriesResponse
import rx.Observable
import rx.functions.Func1

internal object SeriesInventoryMapper : Func1<SeriesResponse, Observable<*>> {
    override fun call(response: SeriesResponse): Observable<*> {
        return Observable.from(response.inventories)
    }
}
