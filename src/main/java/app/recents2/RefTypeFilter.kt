package app.recents2

import com.symerex.client.personalization.objectbox.RecentsData
import io.objectbox.query.QueryFilter

internal class RefTypeFilter<T>(val refTypes: List<String>) : QueryFilter<T> {
    override fun keep(entity: T): Boolean {
        // Any entity that is not RecentsData throws ClassCastException here.
        val recentsData = entity as RecentsData
        return refTypes.contains(recentsData.ref_type)
    }
}
