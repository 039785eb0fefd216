package app.search

import rx.Subscription
import rx.subjects.PublishSubject

/** State shared by the search query listeners. */
class SearchState {

  @JvmField var querySubject: PublishSubject<String>? = null
  @JvmField var queryDelegate: Subscription? = null
  @JvmField var pageSize: Long = 25
}
