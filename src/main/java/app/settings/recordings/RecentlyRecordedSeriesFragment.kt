package app.settings.recordings

import com.quadro.tv.platform.R

/**
 * All recorded series.
 */
class RecentlyRecordedSeriesFragment : RecordingsListFragment() {
    override val sourceId: String
        get() = "recorded_series"

    override val titleId: Int
        get() = R.string.manage_recordings_series_title

    override val recordingDetailsType: Int
        get() = 1

    override val screenName: String
        get() = "Manage Recordings/Recorded/Series"
}
