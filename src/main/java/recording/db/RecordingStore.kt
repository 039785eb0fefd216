/*
 * Implements RecordingRepository on an ObjectBox store, with one Box each for recordings, series
 * recordings, the usage summary and scheduled episodes. Most lookups build a fresh query per call
 * and bump the shared queryCount. Paged listings wrap a query in PagedQuery, so callers pull
 * fixed-size batches through Cursor2. Before a write, recordings and series recordings without a
 * key take the key of any stored row with the same string ID, so put overwrites that row instead
 * of adding another. Recordings and scheduled episodes get a fresh _last_update_time on write,
 * which the UpdatedBefore deletes use to purge rows not refreshed since a given time.
 */
package recording.db

import app.analytics.RemoteLogHub
import app.content.AppUtils as FeatureFlags2
import app.paging.cursor.Cursor2
import app.subscribe.TimeUtil
import app.track.model.StringUtils
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import com.symerex.client.rest.data.Recording
import com.symerex.client.rest.data.RecordingUsageSummary
import com.symerex.client.rest.data.Recording_
import com.symerex.client.rest.data.ScheduledEpisode
import com.symerex.client.rest.data.ScheduledEpisode_
import com.symerex.client.rest.data.DalnoVik
import com.symerex.client.rest.data.DalnoVik_
import io.objectbox.Box
import io.objectbox.BoxStore
import io.objectbox.query.Query

class RecordingStore(boxStore: BoxStore) : RecordingRepository {

    /**
     * Offset-based cursor over a query. offset and morePages are never reset, so each instance
     * makes a single forward pass.
     */
    open class PagedQuery<T>(private val query: Query<T>, val batchSize: Long) : Cursor2<T> {

        var offset: Long = 0

        /**
         * Starts true so the first next() always runs the query, even when it turns out to match
         * nothing.
         */
        var morePages = true

        override fun hasNext(): Boolean {
            return morePages
        }

        override fun next(): List<T> {
            if (!morePages) {
                return emptyList()
            }
            // one extra item tells whether another page follows
            val batch: List<T> = query.find(offset, batchSize + 1)
            offset += batchSize
            // With batchSize 10 and 25 matches: find(0, 11) gives 11 rows and morePages stays
            // true; find(10, 11) gives 11 rows and morePages stays true; find(20, 11) gives 5 rows
            // and morePages becomes false.
            morePages = batch.size > batchSize
            // Drops the lookahead row so callers get at most batchSize items.
            return batch.take(batchSize.toInt())
        }

    }

    /**
     * Concrete type returned by the recording page builders below.
     */
    class RecordingPage(query: Query<Recording>, batchSize: Long) : PagedQuery<Recording>(query, batchSize)

    class DalnoVikPage(query: Query<DalnoVik>, batchSize: Long) :
        PagedQuery<DalnoVik>(query, batchSize)

    private val recordingBox: Box<Recording>
    val seriesBox: Box<DalnoVik>
    private val usageBox: Box<RecordingUsageSummary>
    private val scheduledBox: Box<ScheduledEpisode>

    /**
     * All four boxes come from the one BoxStore passed in, so they share its database.
     */
    init {
        recordingBox = boxStore.boxFor(Recording::class.java)
        seriesBox = boxStore.boxFor(DalnoVik::class.java)
        usageBox = boxStore.boxFor(RecordingUsageSummary::class.java)
        scheduledBox = boxStore.boxFor(ScheduledEpisode::class.java)
    }

    /**
     * Get Recording by ID from cache
     */
    override fun getRecordingById(recordingId: String?): Recording? {
        if (recordingId == null) return null
        queryCount++
        val query: Query<Recording> =
            recordingBox.query().equal(Recording_.id, recordingId).build()
        // Returns the first match or null when no recording has this ID.
        return query.findFirst()
    }

    /**
     * Get Recording by Program ID from cache
     */
    override fun getRecordingByProgramId(programId: String?): Recording? {
        if (programId == null) return null

        queryCount++
        val query: Query<Recording> =
            recordingBox.query().equal(Recording_.program_id, programId).build()
        return query.findFirst()
    }

    override fun getDalnoVikIds(seriesId: String?): List<String> {
        if (seriesId == null) return emptyList()

        queryCount++
        val query: Query<DalnoVik> =
            seriesBox.query().equal(DalnoVik_.series_id, seriesId).build()
        // Reads only the id property rather than loading whole DalnoVik objects.
        val ids = query.property(DalnoVik_.id).findStrings()
        return ids.toList()
    }

    override fun getRecordingIdsForSeries(seriesId: String?): List<String> {
        if (seriesId == null) return emptyList()

        queryCount++
        val query: Query<Recording> =
            recordingBox.query().equal(Recording_.series_id, seriesId).build()
        val recordings = query.find()
        return recordings.map { rec: Recording -> rec.id }
    }

    override fun getRecordingIdsBySharedRefId(sharedRefId: String?): List<String> {
        if (sharedRefId == null) return emptyList()

        queryCount++
        val query: Query<Recording> =
            recordingBox.query().equal(Recording_.shared_ref_id, sharedRefId).build()
        return query.find().map { rec: Recording -> rec.id }
    }

    override fun getScheduledEpisodeByProgramId(programId: String): ScheduledEpisode? {
        queryCount++
        val query: Query<ScheduledEpisode> =
            scheduledBox.query().equal(ScheduledEpisode_.program_id, programId).build()
        return query.findFirst()
    }

    override fun getUsageSummary(): RecordingUsageSummary {
        queryCount++
        val summaries = usageBox.all
        // Zero rows and several rows both fall back to a new default summary. storeUsageSummary
        // clears the box before each put, so at most one row exists.
        return if (summaries.size == 1) {
            summaries[0]
        } else {
            RecordingUsageSummary()
        }
    }

    override fun getScheduledEpisodeBySharedRefId(sharedRefId: String): ScheduledEpisode? {
        queryCount++
        val query: Query<ScheduledEpisode> =
            scheduledBox.query().equal(ScheduledEpisode_.shared_ref_id, sharedRefId).build()
        return query.findFirst()
    }

    /**
     * Filters on the derived _category set by prepareRecording, not on the raw category. The
     * current server time is captured once when the query is built, so later pages keep the same
     * cutoff.
     */
    fun recordingPageByCategory(category: String, batchSize: Long): Cursor2<Recording> {
        queryCount++
        val recordingQuery = recordingBox.query()
            .equal(Recording_._category, category)
            .greater(Recording_.start_time, TimeUtil.serverNowSeconds())
            .order(Recording_.start_time)
            .build()
        return RecordingPage(recordingQuery, batchSize)
    }

    /**
     * Recordings whose recording_start_time has already passed, newest first.
     */
    fun recordingPageByStartTime(batchSize: Long): Cursor2<Recording> {
        queryCount++
        val recordingQuery = recordingBox.query()
            .less(Recording_.recording_start_time, TimeUtil.serverNowSeconds())
            .orderDesc(Recording_.recording_start_time)
            .build()
        return RecordingPage(recordingQuery, batchSize)
    }

    /**
     * Same cutoff and order as the category page, but across every category.
     */
    fun upcomingRecordingPage(batchSize: Long): Cursor2<Recording> {
        queryCount++
        val recordingQuery = recordingBox.query()
            .greater(Recording_.start_time, TimeUtil.serverNowSeconds())
            .order(Recording_.start_time)
            .build()
        return RecordingPage(recordingQuery, batchSize)
    }

    /**
     * or() joins only the two status conditions beside it. A row matches when its raw category
     * equals "tv", it ends after now, its status is scheduled or ongoing, it is in seriesId, and
     * its channel is in channelIds.
     */
    override fun getScheduledRecordings(seriesId: String, channelIds: List<String>): List<Recording> {
        queryCount++
        val query = recordingBox.query()
            .equal(Recording_.category, "tv")
            .greater(Recording_.end_time, TimeUtil.serverNowSeconds())
            .equal(Recording_.recording_status, "scheduled")
            .or()
            .equal(Recording_.recording_status, "ongoing")
            .apply {
                equal(Recording_.series_id, seriesId)
                `in`(Recording_.channel_id, channelIds.toTypedArray())
            }
            .build()
        return query.find()
    }

    /**
     * Clearing first keeps the single-row rule that getUsageSummary relies on.
     */
    override fun storeUsageSummary(recordingUsageSummary: RecordingUsageSummary) {
        usageBox.removeAll()
        usageBox.put(recordingUsageSummary)
    }

    override fun storeDalnoVik(dalnoVik: DalnoVik) {
        RemoteLogHub.getInstance()!!.log("RECORDING_DB", LogLevel.DEBUG,
            "Add single series recording: ${dalnoVik.name}")
        // Gives an unsaved object the key of a stored row with the same ID, so put updates that
        // row in place.
        prepareDalnoVik(dalnoVik)
        seriesBox.put(dalnoVik)
    }

    override fun replaceRecordings(recordings: Collection<Recording>) {
        // Because the box is emptied first, the key lookup in prepareRecording finds nothing, and
        // recordings without a key are inserted as new rows.
        deleteAllRecordings()
        storeRecordings(recordings)
    }

    override fun replaceSeriesRecordings(seriesRecordings: Collection<DalnoVik>) {
        RemoteLogHub.getInstance()!!.log("RECORDING_DB", LogLevel.DEBUG,
            "Delete all series recordings. Update with ${seriesRecordings.size} items"
        )
        // Unlike storeDalnoVik, no stored keys are looked up before put.
        seriesBox.removeAll()
        seriesBox.put(seriesRecordings)
    }

    override fun replaceScheduledEpisodes(seriesIds: List<String>, programs: List<ScheduledEpisode>) {
        // Episodes of series not listed here are added without their older rows being removed.
        for (seriesId in seriesIds) {
            deleteScheduledEpisodesForSeries(seriesId)
        }
        if (programs.isEmpty()) {
            return
        }
        // One shared timestamp for the whole batch, so an UpdatedBefore purge with an earlier
        // cutoff keeps every episode stored here.
        val now = TimeUtil.serverNowSeconds()
        for (program in programs) {
            program._last_update_time = now
        }
        scheduledBox.put(programs)
    }

    override fun storeRecordings(recordings: Collection<Recording>) {

        RemoteLogHub.getInstance()!!.log("RECORDING_DB", LogLevel.DEBUG, "Storing individual recording batch: ${recordings.size} items")
        val goodRecordings = ArrayList<Recording>()
        for (rec in recordings) {
            // The match ignores case, so "ERROR" is also dropped. A null status does not equal
            // "error", so that recording is kept.
            if (!"error".equals(rec.recording_status, ignoreCase = true)) {
                goodRecordings.add(rec)
            }
        }
        val recs = ArrayList<Recording>(goodRecordings.size)
        for (rec in goodRecordings) {
            // Runs one ID lookup per recording that has no key yet. All recordings are then
            // written by a single batch put.
            prepareRecording(rec)

            recs.add(rec)
        }
        recordingBox.put(recs)
    }

    /**
     * Before saving to DB, reuse the primary key of an already stored
     * series recording with the same ID.
     */
    private fun prepareDalnoVik(dalnoVik: DalnoVik): DalnoVik {
        // Rows that already carry a key are left untouched. The lookup goes through
        // getDalnoVikById, which also counts as a query.
        if (dalnoVik._objectId == 0L) {
            val dalnoVikId = dalnoVik.id
            val existingDalnoVik: DalnoVik? = getDalnoVikById(dalnoVikId)
            if (existingDalnoVik != null) {
                dalnoVik._objectId = existingDalnoVik._objectId
            }
        }
        return dalnoVik
    }

    /**
     * Save a single recording in the DB.
     * Recordings in error state are skipped.
     */
    override fun storeRecording(recording: Recording) {

        // The check comes before the log call, so skipped recordings are not logged.
        if ("error".equals(recording.recording_status, ignoreCase = true)) {
            return
        }
        RemoteLogHub.getInstance()!!.log("RECORDING_DB", LogLevel.DEBUG, "Store single individual recording ${recording.name}")

        prepareRecording(recording)
        recordingBox.put(recording)
    }

    /**
     * Before saving to DB, we need to define a valid _category field, the primary key
     * and update the last update timestamp
     */
    private fun prepareRecording(recording: Recording): Recording {
        // The key lookup and category derivation run only for unsaved objects, so a recording that
        // already has a key keeps its current _category.
        if (recording._objectId == 0L) {
            val recordingId = recording.id
            queryCount++

            var objectId: Long? = null

            val recordingObjectIdQuery = recordingBox.query()
                .equal(Recording_.id, recordingId)
                .build()

            val ids = recordingObjectIdQuery.findIds()

            // With no match, or with duplicate rows for one ID, the key stays 0 and put inserts a
            // new row.
            if (ids.size == 1) {
                objectId = ids[0]
            }

            objectId?.let { recording._objectId = it }

            if (StringUtils.isNullOrEmpty(recording._category)) {
                // movies is tested before tv, so a category that satisfies both becomes "movies".
                // A category that satisfies neither gets "", which recordingPageByCategory never
                // matches for either value.
                recording._category = if (FeatureFlags2.containsIgnoreCase("movies", recording.category)) {
                    "movies"
                } else if (FeatureFlags2.containsIgnoreCase("tv", recording.category)) {
                    "tv"
                } else {
                    ""
                }
            }
        }
        // Stamped on every write, keyed or not, which keeps refreshed rows clear of
        // deleteRecordingsUpdatedBefore.
        recording._last_update_time = TimeUtil.serverNowSeconds()
        return recording
    }

    override fun getSeriesRecordingsBySeriesId(seriesId: String?): List<DalnoVik> {
        if (seriesId == null) return emptyList()
        queryCount++
        val query: Query<DalnoVik> = seriesBox.query().equal(DalnoVik_.series_id, seriesId).build()
        return query.find()
    }

    override fun getDalnoVikById(dalnoVikId: String?): DalnoVik? {
        if (dalnoVikId == null) return null

        queryCount++
        val query: Query<DalnoVik> =
            seriesBox.query().equal(DalnoVik_.id, dalnoVikId).build()
        // If several rows share this ID, only the first found is returned.
        return query.findFirst()
    }

    override fun getAllSeriesRecordings(): Collection<DalnoVik> {
        return seriesBox.all
    }

    override fun deleteRecording(recording: Recording) {
        RemoteLogHub.getInstance()!!.log("RECORDING_DB", LogLevel.DEBUG, "Delete single individual recording ${recording.name}")

        // A positive key means this object maps to a stored row and can be removed directly.
        if (recording._objectId > 0) {
            recordingBox.remove(recording)
        } else {
            // a newly fetched recording should not have objectId. To be safe, get the matching object by its ID
            getRecordingById(recording.id)?.let { pojo -> recordingBox.remove(pojo) }
        }
    }

    override fun deleteAllRecordings() {
        RemoteLogHub.getInstance()!!.log("RECORDING_DB", LogLevel.DEBUG, "Deleting all individual recordings...")
        recordingBox.removeAll()
    }

    /**
     * Uses a strict less-than. With time 1000, a row stamped 990 is removed and a row stamped 1000
     * is kept.
     */
    override fun deleteScheduledEpisodesUpdatedBefore(time: Long) {
        val query: Query<ScheduledEpisode> =
            scheduledBox.query().less(ScheduledEpisode_._last_update_time, time).build()
        val removed = query.remove()
        RemoteLogHub.getInstance()!!.log("RECORDING_DB", LogLevel.DEBUG, "Removed $removed scheduled episode recordings from DB")
    }

    override fun deleteRecordingsUpdatedBefore(time: Long) {
        val query: Query<Recording> =
            recordingBox.query().less(Recording_._last_update_time, time).build()
        val removed = query.remove()
        RemoteLogHub.getInstance()!!.log("RECORDING_DB", LogLevel.DEBUG, "Removed $removed recordings from DB")
    }

    override fun deleteDalnoVik(dalnoVik: DalnoVik) {
        RemoteLogHub.getInstance()!!.log("RECORDING_DB", LogLevel.DEBUG, "Delete single series recording: ${dalnoVik.name}")

        // Fills in the caller's object key from the stored row with the same ID. If no row
        // matches, the key stays 0 and nothing is removed.
        prepareDalnoVik(dalnoVik)
        val objectId: Long = dalnoVik._objectId
        if (objectId > 0) {
            seriesBox.remove(objectId)
        }
    }

    override fun clearScheduledEpisodes() {
        scheduledBox.removeAll()
    }

    override fun clearSeriesRecordings() {
        seriesBox.removeAll()
    }

    override fun clearAll() {
        deleteAllRecordings()
        clearSeriesRecordings()
        usageBox.removeAll()
    }

    override fun deleteSeriesByIds(seriesIds: List<String>) {
        // delete all scheduled episodes, matched by series ID
        for (id in seriesIds) {
            deleteScheduledEpisodesForSeries(id)
        }
    }

    /**
     * Shared by replaceScheduledEpisodes and deleteSeriesByIds. The removed count is not used.
     */
    override fun deleteScheduledEpisodesForSeries(seriesId: String) {
        val query: Query<ScheduledEpisode> =
            scheduledBox.query().equal(ScheduledEpisode_.series_id, seriesId).build()
        query.remove()
    }

    /**
     * Shared by every RecordingStore instance. It grows on ID and series lookups, the page
     * builders and the key lookups in both prepare methods. getAllSeriesRecordings and the
     * query-based bulk deletes leave it unchanged.
     */
    companion object {
        // Number of DB queries run.
        var queryCount: Long = 0
    }
}
