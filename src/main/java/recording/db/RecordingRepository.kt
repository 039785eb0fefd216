/*
 * Declares the storage contract for cached recordings, series recordings (DalnoVik), scheduled
 * episodes and a single usage summary. It covers lookups by several kinds of ID, single and batch
 * writes, wholesale replacement, deletion, and age-based purges driven by a last-update timestamp.
 */
package recording.db

import com.symerex.client.rest.data.Recording
import com.symerex.client.rest.data.RecordingUsageSummary
import com.symerex.client.rest.data.ScheduledEpisode
import com.symerex.client.rest.data.DalnoVik

interface RecordingRepository {

    fun getRecordingById(recordingId: String?): Recording?

    fun getRecordingByProgramId(programId: String?): Recording?

    fun getDalnoVikIds(seriesId: String?): List<String>

    fun getRecordingIdsForSeries(seriesId: String?): List<String>

    fun getRecordingIdsBySharedRefId(sharedRefId: String?): List<String>

    fun getSeriesRecordingsBySeriesId(seriesId: String?): List<DalnoVik>

    fun getDalnoVikById(dalnoVikId: String?): DalnoVik?

    fun getAllSeriesRecordings(): Collection<DalnoVik>

    /**
     * Never returns null: RecordingStore hands back a new empty summary when it does not hold
     * exactly one.
     */
    fun getUsageSummary(): RecordingUsageSummary

    fun getScheduledEpisodeByProgramId(programId: String): ScheduledEpisode?

    fun getScheduledEpisodeBySharedRefId(sharedRefId: String): ScheduledEpisode?

    fun getScheduledRecordings(seriesId: String, channelIds: List<String>): List<Recording>

    fun storeRecordings(recordings: Collection<Recording>)

    fun storeRecording(recording: Recording)

    fun storeUsageSummary(recordingUsageSummary: RecordingUsageSummary)

    fun storeDalnoVik(dalnoVik: DalnoVik)

    fun replaceRecordings(recordings: Collection<Recording>)

    fun replaceSeriesRecordings(seriesRecordings: Collection<DalnoVik>)

    /**
     * Only the listed series are cleared before the new episodes are added, and RecordingStore
     * stops after those deletions when programs is empty.
     */
    fun replaceScheduledEpisodes(seriesIds: List<String>, programs: List<ScheduledEpisode>)

    fun deleteRecording(recording: Recording)

    fun deleteDalnoVik(dalnoVik: DalnoVik)

    fun deleteAllRecordings()

    fun deleteScheduledEpisodesForSeries(seriesId: String)

    fun clearSeriesRecordings()

    fun deleteSeriesByIds(seriesIds: List<String>)

    fun clearScheduledEpisodes()

    /**
     * time is in server seconds, and RecordingStore removes entries whose last update time is
     * strictly below it.
     */
    fun deleteRecordingsUpdatedBefore(time: Long)

    fun deleteScheduledEpisodesUpdatedBefore(time: Long)

    fun clearAll()
}
