package app.settings.recordings

import com.quadro.tv.platform.R

/**
 * All scheduled movie recordings.
 */
class ScheduledMoviesFragment : RecordingsListFragment() {
    override val sourceId: String
        get() = "scheduled_movies"

    override val titleId: Int
        get() = R.string.manage_recordings_scheduled_movies_title

    override val recordingDetailsType: Int
        get() = 2

    override val screenName: String
        get() = "Manage Recordings/Scheduled/Movies"
}
