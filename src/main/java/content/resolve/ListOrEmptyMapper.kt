/*
 * Flattens a SearchResult into its individual ContentData items. A result with no contents
 * completes with no items, so later stream stages see nothing.
 */
package content.resolve

import app.paging.SearchResult
import com.symerex.client.connect.core.datasources.ContentData
import rx.Observable
import rx.functions.Func1

object ListOrEmptyMapper : Func1<SearchResult, Observable<ContentData>> {
    override fun call(searchResult: SearchResult): Observable<ContentData> {
        return if (searchResult.contents.isEmpty()) {
            Observable.empty()
        } else Observable.from(searchResult.contents)
    }
}
