package app.ui.badge

/**
 * Badge state resolved off the main thread for one [com.symerex.client.connect.core.datasources.ContentData].
 * [status] is "live", "upcoming" or empty; [recordingStatus] is the recording state of the earliest
 * recording entry ("ongoing", "scheduled", "completed", ...) or empty, and [scheduledDate] its start
 * in seconds. [progress] and [duration] feed the progress bar in the same unit.
 */
internal data class BadgeInfo(
    var status: String = "",
    var recordingStatus: String = "",
    var scheduledDate: Long = 0L,
    var progress: Int = 0,
    var duration: Int = 0,
    var isNew: Boolean = false
)
