/*
 * Checks RecordingDurationMapper's duration in seconds for each recording status, and
 * SecondsToHours.
 */
package app.recordings.manage

import com.symerex.client.rest.data.Recording
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class RecordingDurationMapperTest {

    private fun rec(status: String, start: Long, end: Long, postRoll: String? = null) = Recording().apply {
        recording_status = status
        recording_start_time = start
        recording_end_time = end
        post_roll_duration = postRoll
    }

    @Test
    fun durationDependsOnStatus() {
        // completed, partial and discontinuity give end minus start, for example 4600 − 1000 =
        // 3600; scheduled gives 0 despite its times.
        assertEquals(3600L, RecordingDurationMapper.call(rec("completed", 1000, 4600)))
        assertEquals(500L, RecordingDurationMapper.call(rec("partial", 1000, 1500)))
        assertEquals(100L, RecordingDurationMapper.call(rec("discontinuity", 1000, 1100)))
        assertEquals(0L, RecordingDurationMapper.call(rec("scheduled", 1000, 4600)))

        // ongoing runs to now, plus the post-roll
        val start = System.currentTimeMillis() / 1000 - 100
        val ongoing = RecordingDurationMapper.call(rec("ongoing", start, 0, "120"))
        // 100 seconds elapsed plus a 120-second post-roll is 220; the upper bound allows a few
        // seconds for the clock to move.
        assertTrue("was $ongoing", ongoing in 220L..225L)
        // An empty post-roll string adds nothing.
        val plain = RecordingDurationMapper.call(rec("ongoing", start, 0, ""))
        assertTrue("was $plain", plain in 100L..105L)

        // 5400 seconds is 1.5 hours.
        assertEquals(1.5f, SecondsToHours.call(5400L), 0f)
    }
}
