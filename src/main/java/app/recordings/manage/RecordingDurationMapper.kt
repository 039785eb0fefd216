/*
 * Computes a recording's duration in seconds from its status. Completed, discontinuity and partial
 * use end minus start. Ongoing uses server now minus start, plus any post-roll. Any other status
 * gives 0.
 */
package app.recordings.manage

import app.subscribe.TimeUtil
import app.track.model.StringUtils
import com.symerex.client.rest.data.Recording
import rx.functions.Func1

internal object RecordingDurationMapper : Func1<Recording, Long> {
    override fun call(recording: Recording): Long {
        var durationSeconds = if (recording.recording_status == "completed" ||
                recording.recording_status == "discontinuity" ||
                recording.recording_status == "partial")
            recording.recording_end_time - recording.recording_start_time
        else
            0L

        if (recording.recording_status == "ongoing") {
            durationSeconds = TimeUtil.serverNowSeconds() - recording.recording_start_time
            // Example: an ongoing recording started 600 s ago with post-roll "120" gives 720.
            if (StringUtils.isNotEmpty(recording.post_roll_duration)) {
                durationSeconds += recording.post_roll_duration.toLong()
            }
        }

        return durationSeconds
    }
}
