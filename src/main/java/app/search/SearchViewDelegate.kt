package app.search

import androidx.leanback.app.SearchSupportFragment.SearchResultProvider
import androidx.leanback.widget.ObjectAdapter

/**
 * Feeds text changes in SearchView into the query subject and delegates query submit and the
 * results adapter to the wrapped provider.
 */
class SearchViewDelegate(
    // Needed to get at the query subject
    @JvmField val state: SearchState,
    @JvmField val provider: SearchResultProvider,
) : SearchResultProvider {

  override fun onQueryTextChange(newQuery: String): Boolean {
    val subject = state.subject
    if (subject != null) {
      subject.onNext(newQuery)
    }
    return true
  }

  override fun onQueryTextSubmit(query: String): Boolean = provider.onQueryTextSubmit(query)

  override fun getResultsAdapter(): ObjectAdapter = provider.getResultsAdapter()
}
