/*
 * Expands a search response into an observable that emits each of its hits in order, for use with
 * flatMap.
 */
package app.recordings.manage

import com.symerex.client.rest.data.SearchDetailsResponse
import rx.Observable
import rx.functions.Func1

object SearchHitsMapper : Func1<SearchDetailsResponse, Observable<*>> {

    override fun call(searchResponse: SearchDetailsResponse): Observable<*> {
        return Observable.from(searchResponse.hits)
    }
}
