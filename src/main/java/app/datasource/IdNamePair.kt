package app.datasource

/**
 * Simple ID-name data model wrapper.
 */
class IdNamePair(val id: Int, val name: String)
