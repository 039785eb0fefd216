package app.deeplink

import com.symerex.client.connect.core.datasources.ContentData
import app.paging.SearchResult
import rx.Observable
import rx.functions.Func1

/**
 * Simple mapper function that maps the contents of a search result to an Observable,
 * empty when there are no contents
 */
internal object ContentListMapper : Func1<SearchResult?, Observable<List<ContentData>>> {
    override fun call(listWrapper: SearchResult?): Observable<List<ContentData>> {
        // A null result throws NullPointerException; an empty list yields an empty Observable, so
        // nothing is emitted downstream.
        return if (listWrapper!!.contents.isEmpty()) {
            Observable.empty()
        } else {
            Observable.just(listWrapper.contents)
        }
    }
}
