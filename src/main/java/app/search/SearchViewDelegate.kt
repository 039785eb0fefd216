package app.search

import r.m.n.l.i
import r.m.s.f0

/**
 * Feeds text changes in SearchView into the query subject and delegates query submit and the
 * results adapter to the wrapped provider.
 */
class SearchViewDelegate(
    // Needed to get at the query subject
    @JvmField val state: SearchState,
    @JvmField val provider: i,
) : i {

  override fun onQueryTextChange(newQuery: String): Boolean {
    val subject = state.querySubject
    if (subject != null) {
      subject.onNext(newQuery)
    }
    return true
  }

  override fun onQueryTextSubmit(query: String): Boolean = provider.onQueryTextSubmit(query)

  override fun z(): f0 = provider.z()
}
