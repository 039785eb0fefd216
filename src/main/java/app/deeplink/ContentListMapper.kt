package app.deeplink

import app.paging.SearchResult
import rx.Observable
import rx.functions.Func1

/**
 * Simple mapper function that maps the contents of a search result to an Observable,
 * empty when there are no contents
 */
internal object ContentListMapper : Func1<SearchResult?, Observable<*>> {
    override fun call(listWrapper: SearchResult?): Observable<*> {
        // A null result throws NullPointerException; an empty list yields an empty Observable, so
        // nothing is emitted downstream.
        return if (listWrapper!!.contents.isEmpty()) {
            Observable.empty<Any>()
        } else {
            Observable.just(listWrapper.contents)
        }
    }
}
