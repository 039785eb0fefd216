package app.settings.recordings

import com.quadro.tv.platform.R

/**
 * All scheduled series recordings.
 */
class ScheduledSeriesFragment : RecordingsListFragment() {
    override val sourceId: String
        get() = "scheduled_series"

    override val titleId: Int
        get() = R.string.manage_recordings_scheduled_series_title

    override val recordingDetailsType: Int
        get() = 2

    override val screenName: String
        get() = "Manage Recordings/Scheduled/Series"
}
