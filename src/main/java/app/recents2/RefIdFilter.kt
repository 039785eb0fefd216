package app.recents2

import com.symerex.client.personalization.objectbox.RecentsData
import io.objectbox.query.QueryFilter

/**
 * Keeps the RecentsData rows whose ref_id is in refIds; an empty refIds keeps every row.
 */
internal class RefIdFilter<T>(val refIds: List<String>) : QueryFilter<T> {
    override fun keep(entity: T): Boolean {
        // Any entity that is not RecentsData throws ClassCastException here.
        val recentsData = entity as RecentsData
        return refIds.isEmpty() || refIds.contains(recentsData.ref_id)
    }
}
