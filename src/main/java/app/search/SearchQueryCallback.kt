package app.search

import c0.e0.b
import r.m.n.l.i

/** Call to i.onQueryTextChange() when the query subject receives an item. */
class SearchQueryCallback<T : Any?>(state: SearchState, listener: i) : b<Any?> {
  @JvmField val listener: i

  init {
    this.listener = listener
  }

  override fun call(query: Any?) {
    listener.onQueryTextChange(query as String)
  }
}
