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

/**
 * Reads and writes RecentsData rows; lookups return RecentsEntry objects rebuilt by toEvent.
 */
internal class RecentsStore(private val boxStore: BoxStore) {
    private val logger = b0.d.b.a(RecentsStore::class.java)
    private val recentsBox = boxStore.a(RecentsData::class.java)
    private val searchRecentsBox = boxStore.a(SearchRecentsData::class.java)
    /**
     * Built once in init and reused by every findByRefId call, which passes the profile id and ref
     * id each time.
     */
    private val recentsQuery : Query<RecentsData>

    init {
        var queryBuilder = recentsBox.e()
        queryBuilder.a(RecentsData_.profileIdProperty, "")
        queryBuilder.a(RecentsData_.refIdProperty, "")
        recentsQuery = queryBuilder.a()
    }

    fun saveEvent(profileId: String, event: RecentsEntry) {
        val item = event.item
        var queryBuilder = recentsBox.e()
        queryBuilder.a(RecentsData_.refIdProperty, item.ref_id)
        queryBuilder.a().g()
        // creation_time must not be null: the !! throws NullPointerException here, after the query
        // above has already run, and nothing is stored.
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
        recentsBox.a(data)
    }

    /**
     * Keeps the order queryRecents returns; no matching rows give an empty list.
     */
    fun findEventsByProfile(profileID: String): List<RecentsEntry> {
        val list = mutableListOf<RecentsEntry>()
        for (data in queryRecents(profileID)) {
            list.add(toEvent(data))
        }
        return list
    }

    fun queryRecents(profileID: String): List<RecentsData> {
        var queryBuilder = recentsBox.e()
        queryBuilder.a(RecentsData_.profileIdProperty, profileID)
        queryBuilder.a(RecentsData_.createdTimeProperty, 1)
        return queryBuilder.a().d()
    }

    fun findByRefId(profileID: String, refId: String): RecentsEntry? {
        try {
            val query: Query<RecentsData> = recentsQuery
            query.a(RecentsData_.profileIdProperty, profileID)
            query.a(RecentsData_.refIdProperty, refId)
            val recentsItem = query.e()
            return recentsItem?.let { toEvent(it) }
        } catch (e2: DbMaxReadersExceededException) {
            logger.a(
                newBuilderOf("searchByIdQuery failed : ")
                    .append(e2.message).append(":")
                    .append(BoxStore.nativeDiagnose(boxStore.h))
                    .toString()
            )
            return null
        }
    }

    internal fun toEvent(item: RecentsData): RecentsEntry {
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
        // Only a true server_confirmed sets selected; otherwise selected keeps RecentsEntry's
        // default.
        if (item.server_confirmed) {
            recentsEntry.selected = true
        }
        return recentsEntry
    }
}
