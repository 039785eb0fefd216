package app.settings.recordings

import com.quadro.tv.platform.R

/**
 * All individually scheduled episodes.
 */
class ScheduledEpisodesFragment : RecordingsListFragment() {
    override val sourceId: String
        get() = "scheduled_individual"

    override val titleId: Int
        get() = R.string.manage_recordings_scheduled_episodes_title

    override val recordingDetailsType: Int
        get() = 2

    override val screenName: String
        get() = "Manage Recordings/Scheduled/Episodes"
}
