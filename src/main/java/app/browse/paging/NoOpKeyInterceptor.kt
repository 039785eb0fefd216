package app.browse.paging

/**
 * Declares no members and implements no interface.
 */
class NoOpKeyInterceptor
