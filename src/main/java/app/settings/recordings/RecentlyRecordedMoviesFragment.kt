package app.settings.recordings

import com.quadro.tv.platform.R

/**
 * All recorded movies.
 */
class RecentlyRecordedMoviesFragment : RecordingsListFragment() {
    override val sourceId: String
        get() = "recorded_movies"

    override val titleId: Int
        get() = R.string.manage_recordings_movies_title

    override val recordingDetailsType: Int
        get() = 1

    override val screenName: String
        get() = "Manage Recordings/Recorded/Movies"
}
