package app.profile.search

/**
 * Any non-null listener given to SearchHistory must be a SearchListenerImpl, because every
 * callback there casts to it.
 */
interface SearchListener
