package app.recents2

import com.symerex.client.personalization.objectbox.RecentsData
import w.a.i.d_2

internal class RefTypeFilter<T>(val refTypes: List<String>) : d_2 {
    override fun a(entity: Any?): Boolean {
        // Any entity that is not RecentsData throws ClassCastException here.
        val recentsData = entity as RecentsData
        return refTypes.contains(recentsData.ref_type)
    }
}
