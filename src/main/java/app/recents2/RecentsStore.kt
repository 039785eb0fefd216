/*
 * Stores recents entries per profile in an ObjectBox store and reads them back as RecentsEntry
 * objects. saveEvent first deletes any record with the item's ref_id and then inserts a new row
 * tagged with the profile id. The two task runnables call saveEvent to store lists in bulk.
 * findEventsByProfile fetches rows through queryRecents and converts each with toEvent.
 * findByRefId reuses a single query built once in init and overwrites its two parameters on every
 * call.
 */
package app.recents2

import com.symerex.client.personalization.objectbox.RecentsData
import com.symerex.client.personalization.objectbox.RecentsData_
import com.symerex.client.personalization.objectbox.SearchRecentsData
import com.symerex.client.rest.data.RecentsListItem
import d.a.a.recents.RecentsEntry
import app.util.newBuilderOf
import io.objectbox.BoxStore
import io.objectbox.exception.DbMaxReadersExceededException
import io.objectbox.query.Query

internal class RecentsStore(@JvmField val boxStore: BoxStore) {
    private val logger = org.slf4j.LoggerFactory.getLogger(RecentsStore::class.java)
    @JvmField val recentsBox = boxStore.boxFor(RecentsData::class.java)
    @JvmField val searchRecentsBox = boxStore.boxFor(SearchRecentsData::class.java)
    /**
     * Built once with two equality conditions so that findByRefId only has to set parameters.
     */
    private val recentsQuery : Query<RecentsData>

    init {
        var queryBuilder = recentsBox.query()
        // The empty strings are placeholders; findByRefId replaces both with setParameter before
        // every find.
        queryBuilder.equal(RecentsData_.profile_id, "")
        queryBuilder.equal(RecentsData_.ref_id, "")
        recentsQuery = queryBuilder.build()
    }

    fun saveEvent(profileId: String, event: RecentsEntry) {
        val item = event.item
        // The delete matches on ref_id alone, with no profile condition, so at most one stored row
        // per ref_id survives a save.
        var queryBuilder = recentsBox.query()
        queryBuilder.equal(RecentsData_.ref_id, item.ref_id)
        queryBuilder.build().remove()
        // An id of 0L makes ObjectBox assign a new id on put. The !! throws NullPointerException
        // when creation_time is null, and by then the old record has already been removed.
        val data = RecentsData(
            0L,
            item.ref_id,
            item.ref_type,
            item.duration,
            item.current_stream_position,
            item.creation_time!!,
            event.selected,
            item.completed,
            item.category,
            item.em_format,
            item.percent_completed,
            profileId
        )
        recentsBox.put(data)
    }

    fun findEventsByProfile(profileID: String): List<RecentsEntry> {
        val list = mutableListOf<RecentsEntry>()
        for (data in queryRecents(profileID)) {
            list.add(toEvent(data))
        }
        return list
    }

    fun queryRecents(profileID: String): List<RecentsData> {
        var queryBuilder = recentsBox.query()
        queryBuilder.equal(RecentsData_.profile_id, profileID)
        // Flag 1 is ObjectBox's descending order, so the newest created_time comes first.
        queryBuilder.order(RecentsData_.created_time, 1)
        return queryBuilder.build().find()
    }

    fun findByRefId(profileID: String, refId: String): RecentsEntry? {
        try {
            // The shared query object is mutated here, so each call overwrites the parameters left
            // by the previous call.
            val query: Query<RecentsData> = recentsQuery
            query.setParameter(RecentsData_.profile_id, profileID)
            query.setParameter(RecentsData_.ref_id, refId)
            val recentsItem = query.findFirst()
            return recentsItem?.let { toEvent(it) }
        } catch (e2: DbMaxReadersExceededException) {
            logger.debug(
                newBuilderOf("searchByIdQuery failed : ")
                    .append(e2.message).append(":")
                    .append(boxStore.diagnose())
                    .toString()
            )
            return null
        }
    }

    /**
     * Copies the stored columns back into a fresh RecentsListItem. The profile id is not carried
     * over. selected is only forced to true when server_confirmed is set, and otherwise keeps
     * RecentsEntry's default.
     */
    fun toEvent(item: RecentsData): RecentsEntry {
        val listItem = RecentsListItem()
        listItem.ref_id = item.ref_id
        listItem.ref_type = item.ref_type
        listItem.current_stream_position = item.current_stream_position
        listItem.duration = item.duration
        listItem.creation_time = item.created_time
        listItem.completed = item.completed
        listItem.category = item.category
        listItem.em_format = item.em_format
        listItem.percent_completed = item.percent_completed
        val recentsEntry = RecentsEntry(listItem)
        if (item.server_confirmed) {
            recentsEntry.selected = true
        }
        return recentsEntry
    }
}
