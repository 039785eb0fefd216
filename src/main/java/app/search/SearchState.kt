package app.search

import c0.c0_2
import rx.subjects.PublishSubject

/** State shared by the search query listeners. */
class SearchState {

  @JvmField var querySubject: PublishSubject<String>? = null
  @JvmField var queryDelegate: c0_2? = null
  @JvmField var pageSize: Long = 25
}
