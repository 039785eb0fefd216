/*
 * Query filter that keeps rows whose ref type is listed and, if ids are given, whose ref id is
 * listed too.
 */
package app.recents2

import com.symerex.client.personalization.objectbox.RecentsData
import io.objectbox.query.QueryFilter

internal class RefTypeFilter<T>(val refTypes: List<String>, val refIds: List<String>) : QueryFilter<T> {
    override fun keep(entity: T): Boolean {
        val recentsData = entity as RecentsData
        // An empty refIds list applies no id restriction, for example refIds = [] keeps every row
        // of a listed type.
        return refTypes.contains(recentsData.ref_type) && (refIds.isEmpty() || refIds.contains(recentsData.ref_id))
    }
}
