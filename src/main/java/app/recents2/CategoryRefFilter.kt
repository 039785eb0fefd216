/*
 * Query filter that keeps recents rows whose category and ref type both appear in the given lists.
 */
package app.recents2

import com.symerex.client.personalization.objectbox.RecentsData
import io.objectbox.query.QueryFilter

internal class CategoryRefFilter<T>(val categories: List<String>, val refTypes: List<String>) : QueryFilter<T> {
    override fun keep(entity: T): Boolean {
        val event = entity as RecentsData
        // The cast fails for any entity that is not RecentsData, and an empty list on either side
        // rejects every row.
        return categories.contains(event.category) && refTypes.contains(event.ref_type)
    }
}
