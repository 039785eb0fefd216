/*
 * Works out one recording state, a status string with a start time in seconds, for a piece of
 * content. resolveEarliestEntry gathers candidate entries from the content's recordings, series
 * recordings and scheduled episodes through addRecording, addEpisode and addEntry. It then returns
 * the entry with the smallest start time. Shared-ref content, content holding a recording and
 * content holding a program take separate paths. The entries list and hasScheduledEntry are never
 * reset, so a second call on one instance also counts the first call's entries.
 */
package app.recordings.manage

import app.content.AppUtils
import app.subscribe.TimeUtil
import app.track.model.StringUtils
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.rest.data.Recording
import com.symerex.client.rest.data.ScheduledEpisode
import com.symerex.client.rest.data.sharedref.HintedAssetRef

/**
 * program and recording are copied from content when the resolver is built; data type, shared ref
 * id, series id and children are read at resolve time.
 */
class RecordingStatusResolver(private val content: ContentData, private val recordingManager: RecordingManager) {

    /**
     * Always true, so the series short circuits depend only on hasScheduledEntry.
     */
    private val includeSeries = true
    private val program: ProgramData?
    private val recording: Recording?

    private val entries = ArrayList<RecordingEntry>()
    /**
     * Turns true once an entry with any status other than "scheduled" is added, such as completed
     * or ongoing; while true, series entries are not looked up.
     */
    private var hasScheduledEntry = false

    init {
        program = content.program
        recording = content.recording
    }

    /**
     * Retrieve the content to the earliest recording entry.
     */
    fun resolveEarliestEntry(): RecordingEntry? {
        // Availability of shared assets depends on whether they are linked to any recordings or not.
        if (content.dataType == ContentData.Type.SHARED_REF || content.dataType == ContentData.Type.SHARED_REF_SEARCH_HIT) {
            val sharedRefId = content.sharedRefId
            // An empty result leaves earliest null, so only series data can still give an entry.
            val recordings = RecordingUtils.getRecordingsForSharedRef(sharedRefId)
            var earliest: Recording?
            if (StringUtils.isEmpty(recordings)) {
                earliest = null
            } else {
                // Preference order: the earliest playable recording, else the one
                // getFirstOnGoingRecording returns, else the earliest with status "scheduled". So
                // a scheduled recording that starts earlier still loses to a playable one.
                earliest = recordings
                        .asSequence()
                        .filter { RecordingUtils.isRecordingPlayable(it) }
                        .minWith(RecordingUtils.RECORDING_START_COMPARATOR)
                if (earliest == null) {
                    earliest = RecordingUtils.getFirstOnGoingRecording(recordings)
                }
                if (earliest == null) {
                    earliest = recordings
                            .asSequence()
                            .filter { it.recording_status == "scheduled" }
                            .minWith(RecordingUtils.RECORDING_START_COMPARATOR)
                }
            }

            if (earliest != null) {
                addRecording(earliest)
            }

            // Series entries are only considered when the shared-ref recordings gave nothing, or
            // gave only a scheduled entry.
            if (includeSeries && hasScheduledEntry) {
                // Short circuit.
                // No need to add series entries.
            } else {
                val seriesId = content.seriesId
                if (!seriesId.isNullOrEmpty()) {
                    // Look if the series have been scheduled.
                    val dalnoVikInfo = RecordingManager.recordingStorage.getSeriesRecordingsBySeriesId(seriesId)
                    if (!dalnoVikInfo.isEmpty()) {
                        // Without repeat recordings, look up the one-shot scheduled episode.
                        val singleEpisodePrograms = ArrayList<ContentData?>()
                        // Channel ids of every series recording, used to match programs that
                        // belong to the recorded series.
                        val recordingChannelIds = dalnoVikInfo.map { it.channel_id }
                        // Only the first series recording's allow_repeat_recording is checked.
                        // Without repeats and with scheduled recording supported, the one-shot
                        // episode for this shared ref is used; otherwise programs on recorded
                        // channels are matched.
                        if (!dalnoVikInfo.first().allow_repeat_recording && AppUtils.isScheduledRecordingSupported()) {
                            val sharedRefId = content.sharedRefId
                            val scheduledEpisode = RecordingManager.recordingStorage.getScheduledEpisodeBySharedRefId(sharedRefId)
                            if (scheduledEpisode != null) {
                                addEpisode(scheduledEpisode)
                            }
                        } else {
                            // Otherwise match the series programs by the recorded channels.
                            if (content.getChildren().isNotEmpty()) {
                                // When series data assets are returned as shared ref assets.
                                for (child in content.getChildren()) {
                                    // A child counts when its refType is "program", in any letter
                                    // case, and its channel is one the series records on.
                                    if ("program".equals(child.refType, ignoreCase = true) && recordingChannelIds.contains(child.channelId)) {
                                        singleEpisodePrograms.add(child)
                                    }
                                }
                                for (singleEpisode in singleEpisodePrograms) {
                                    // Upcoming children become scheduled and on-air ones ongoing;
                                    // past ones add nothing.
                                    if (singleEpisode!!.isUpcoming) {
                                        addEntry("scheduled", singleEpisode.startTime)
                                    } else if (singleEpisode.isOnAir) {
                                        addEntry("ongoing", singleEpisode.startTime)
                                    }
                                }
                            } else {
                                // When series data assets are returned as hinted assets.
                                val hints = content.getHintedAssets()
                                if (hints.isEmpty()) {
                                    // No hinted assets.
                                } else {
                                    val now = TimeUtil.serverNowSeconds()
                                    val hintedRanges = ArrayList<HintedAssetRef>()
                                    for (asset in hints) {
                                        if ("program".equals(asset.ref_type, ignoreCase = true) && recordingChannelIds.contains(asset.channel_id)) {
                                            hintedRanges.add(asset)
                                        }
                                    }
                                    for (asset in hintedRanges) {
                                        val start = asset.start_time
                                        // Times here are in seconds. With now 1000: start 1200 is
                                        // scheduled, start 800 with end 900 is skipped, start 800
                                        // with end 1000 is still ongoing.
                                        if (start > now) {
                                            addEntry("scheduled", start)
                                        } else if (asset.end_time < now) {
                                            continue
                                        } else {
                                            addEntry("ongoing", start)
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // No series are scheduled.
                    }
                } else {
                    // Not a series asset.
                }
            }

        } else if (recording != null) {
            // A recording carried by the content is used directly, and its series is not
            // consulted.
            addRecording(recording)
        } else if (program != null) {
            val programId = program.id
            // This local shadows the recording field, which is null on this path.
            val recording = RecordingUtils.getRecordingByProgramId(programId)
            if (recording != null) {
                addRecording(recording)
            }
            if (includeSeries && hasScheduledEntry) {
                // Short circuit - skip the series handling once a non-scheduled entry was found.
            } else {
                val seriesId = program.series_id
                if (seriesId.isNullOrEmpty()) {
                    // This is not a series. Abort.
                } else {
                    // Check if the series has been scheduled.
                    val seriesRecordings = RecordingUtils.getSeriesRecordings(seriesId)
                    if (seriesRecordings.isEmpty()) {
                        // The series has not been scheduled for this program.
                    } else {
                        // The program has been scheduled in one of its series.
                        val allowRepeatRecording = seriesRecordings.first().allow_repeat_recording

                        // The reverse of the shared-ref branch: with repeats allowed or scheduled
                        // recording unsupported, the program's own time window decides, but only
                        // on a recorded channel. Start <= now < end gives ongoing, a future start
                        // gives scheduled, and a finished program gives nothing.
                        if (allowRepeatRecording || !AppUtils.isScheduledRecordingSupported()) {
                            val recordedChannels = seriesRecordings.map { it.channel_id }
                            if (recordedChannels.contains(program.channel_id)) {
                                val now = TimeUtil.serverNowSeconds()
                                if (program.start_time <= now && now < program.end_time) {
                                    addEntry("ongoing", program.start_time)
                                } else if (program.start_time > now) {
                                    addEntry("scheduled", program.start_time)
                                }
                            }
                        } else {
                            // Check if the program has been one shot scheduled.
                            val oneShot = RecordingManager.recordingStorage.getScheduledEpisodeByProgramId(program.id)
                            // addEpisode ignores a null episode, so a missing one-shot schedule
                            // adds no entry.
                            addEpisode(oneShot)
                        }
                    }
                }
            }
        }

        // If the content is associated with more than one recording/program item it is possible to be in multiple states.
        // Return the first - i.e. earliest.
        var earliest: RecordingEntry? = null
        // A linear scan for the smallest startTime; the comparison is strict, so on ties the entry
        // added first wins. E.g. entries at 300, 200, 200 return the first 200.
        if (entries.size == 1) {
            earliest = entries[0]
        } else if (entries.size > 1) {
            val i = entries.iterator()
            earliest = i.next()
            var earliestTime = earliest.startTime
            while (i.hasNext()) {
                val entry = i.next()
                val t = entry.startTime
                if (earliestTime > t) {
                    earliestTime = t
                    earliest = entry
                }
            }
        }

        return earliest
    }

    /**
     * Status precedence: playable means completed, active means ongoing, else the recording's own
     * status, which addEntry drops if empty.
     */
    private fun addRecording(rec: Recording) {
        val status: String
        if (RecordingUtils.isRecordingPlayable(rec)) {
            status = "completed"
        } else if (RecordingUtils.isActiveRecording(rec)) {
            status = "ongoing"
        } else {
            status = rec.recording_status
        }
        addEntry(status, rec.start_time)
    }

    private fun addEpisode(episode: ScheduledEpisode?) {
        if (episode != null) {
            // Episode times are in milliseconds, unlike the seconds used elsewhere, so the start
            // is divided by 1000 before storing; e.g. 5,000 ms becomes 5 s. A now equal to the end
            // time still counts as ongoing.
            val now = TimeUtil.serverNowMillis()
            val status = when {
                now > episode.program_end_time -> "completed"
                now < episode.program_start_time -> "scheduled"
                else -> "ongoing"
            }
            addEntry(RecordingEntry(status, episode.program_start_time / 1000))

        }
    }

    private fun addEntry(status: String, startTimeSecs: Long) {
        addEntry(RecordingEntry(status, startTimeSecs))
    }

    private fun addEntry(entry: RecordingEntry) {
        // Skip empty ones.
        if (entry.status.isNullOrEmpty() || entry.startTime <= 0) {
            return
        }

        entries.add(entry)
        if (!hasScheduledEntry && entry.status != "scheduled") {
            hasScheduledEntry = true
        }
    }


    /**
     * startTime is in seconds for every entry the resolver adds.
     */
    data class RecordingEntry(val status: String, val startTime: Long)
}
