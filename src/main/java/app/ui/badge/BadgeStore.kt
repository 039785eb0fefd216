package app.ui.badge

import app.recordings.manage.RecordingStatusResolver
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.recording.RecordingManager
import d.a.a.recents.RecentsEntry

/**
 * The recording state, availability and recents lookups [BadgeBinder] runs for each content item.
 */
internal class BadgeStore {

    /** Recents lookup by ref id. */
    val recents = RecentsLookup()

    /**
     * Takes the recording status of the earliest recording entry of the content, and its start time
     * (seconds) as the scheduled date. Content without recording entries keeps the defaults.
     */
    fun applyRecordingState(badgeInfo: BadgeInfo, content: ContentData) {
        val entry = RecordingStatusResolver(content, RecordingManager.instance).resolveEarliestEntry()
        if (entry != null) {
            badgeInfo.recordingStatus = entry.status
            badgeInfo.scheduledDate = entry.startTime
        }
    }

    /**
     * Marks first-run airings as new: a program episode that is not a repeat.
     */
    fun applyAvailability(badgeInfo: BadgeInfo, content: ContentData) {
        val program = content.program
        badgeInfo.isNew = program != null && program.is_episode && !program.is_repeat
    }

    class RecentsLookup {
        /**
         * The recents entry stored for [refId], or null when there is none or no repository yet.
         */
        fun findEntry(refId: String?): RecentsEntry? {
            if (refId == null) {
                return null
            }
            return AppManager.coreManager?.getRecentsRepository()?.getRecent(refId)
        }
    }
}
