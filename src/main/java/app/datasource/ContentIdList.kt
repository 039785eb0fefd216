package app.datasource

/**
 * Holds content ids
 */
class ContentIdList(val ids: String)
