/*
 * Predicate that accepts an item when its data type or its content type matches.
 */
package com.symerex.client.connect.core.datasources

/**
 * Keep only series, episodes, movies and networks.
 */
object FullBleedTypeFilter : (ContentData) -> Boolean {
    override fun invoke(data: ContentData): Boolean {
        return when {
            // Content types are compared by reference, and any other combination returns false.
            data.dataType == ContentData.Type.SERIES || data.contentType === ContentData.ContentType.EPISODE || ContentData.ContentType.MOVIE === data.contentType || data.dataType == ContentData.Type.NETWORK -> true
            else -> false
        }
    }
}
