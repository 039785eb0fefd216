/*
 * Pairs an episode's content and program with its recording, taken from the content itself or
 * looked up by program id, and derives from them whether the episode can still be recorded and
 * whether its recording is running.
 */
package app.recordings.manage

import app.subscribe.DateTimeUtil as TimeUtils
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.rest.data.Recording

class EpisodeRecordingInfo {

    val episodeContent: ContentData
    val program: ProgramData
    val recording: Recording?

    constructor(episodeContent: ContentData, recordingManager: RecordingManager) {
        this.episodeContent = episodeContent
        // Construction fails with IllegalArgumentException when the content has no program, so
        // every instance has a program.
        this.program = episodeContent.program
                ?: throw IllegalArgumentException("Episode does not have Program Data.")

        // A recording already on the content wins; otherwise the manager's lookup is used and may
        // leave this null.
        recording = episodeContent.recording ?: recordingManager.getRecordingForProgram(program.id)
    }

    val isRecordable: Boolean
        get() {
            if (recording != null) {
                // With a recording, the episode is recordable while it is active with time to
                // spare or its status equals "scheduled", ignoring case.
                return isRecordingActive || "scheduled".equals(recording.recording_status, true)
            } else {
                // Without a recording, only programs starting after the current time in seconds
                // are recordable.
                return program.start_time > TimeUtils.currentTimeSeconds()
            }
        }

    val isRecordingActive: Boolean
        get() = recording != null
                && RecordingUtils.isActiveRecording(recording)
                && recording.end_time > TimeUtils.currentTimeSeconds() + 5 * 60
}
