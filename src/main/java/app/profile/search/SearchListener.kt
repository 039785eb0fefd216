package app.profile.search

/**
 * Receives the recent searches of the active profile whenever SearchHistory changes them.
 */
interface SearchListener {
    fun onRecentSearchesLoaded(suggestions: List<String>)
}
