/*
 * Flattens an OfferIdsResponse into a stream of its offer id strings, one item per id.
 */
package app.offers

import com.symerex.client.rest.data.OfferIdsResponse
import rx.Observable
import rx.functions.Func1

object OfferIdsToObservable : Func1<Any, Observable<String>> {
    override fun call(obj: Any): Observable<String> {
        return Observable.from((obj as OfferIdsResponse).offer_ids)
    }
}
