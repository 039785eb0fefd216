package app.search

import rx.functions.Action1
import androidx.leanback.app.SearchSupportFragment.SearchResultProvider

/** Call to SearchResultProvider.onQueryTextChange() when the query subject receives an item. */
class SearchQueryCallback<T : Any?>(state: SearchState, listener: SearchResultProvider) : Action1<Any?> {
  @JvmField val listener: SearchResultProvider

  init {
    this.listener = listener
  }

  override fun call(query: Any?) {
    listener.onQueryTextChange(query as String)
  }
}
