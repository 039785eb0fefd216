package app.search

import rx.Subscription
import rx.subjects.PublishSubject

/** State shared by the search query listeners. */
class SearchState {

  @JvmField var subject: PublishSubject<String>? = null
  @JvmField var subscription: Subscription? = null
  @JvmField var delayMillis: Long = 25
}
