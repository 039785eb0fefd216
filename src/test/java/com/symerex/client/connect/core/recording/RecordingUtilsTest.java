/*
 * Checks the recording predicates and the duration helper on RecordingUtils.INSTANCE. Times are
 * epoch seconds relative to the clock at class load. The first test covers which statuses are
 * playable or active given the airing window, choosing among ongoing recordings, and expiry. The
 * second test changes one recording step by step to cover validity, the partial-recording rule and
 * recorded duration, so each assertion depends on the fields set before it.
 */
package com.symerex.client.connect.core.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.symerex.client.rest.data.Recording;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class RecordingUtilsTest {

    private static final RecordingUtils U = RecordingUtils.INSTANCE;
    /**
     * Seconds since the epoch, in the same unit as start_time and end_time. It is captured once,
     * and the hour margins keep the window checks stable while the tests run.
     */
    private static final long NOW = System.currentTimeMillis() / 1000;
    private static final long HOUR = 3600;

    private static Recording rec(String status, long start, long end) {
        Recording r = new Recording();
        r.recording_status = status;
        r.start_time = start;
        r.end_time = end;
        return r;
    }

    @Test
    public void playableAndActiveDependOnStatusAndAiringWindow() {
        // completed is playable even before airing starts. partial and discontinuity are playable
        // while airing.
        assertTrue(U.isRecordingPlayable(rec("completed", NOW + HOUR, NOW + 2 * HOUR)));
        assertTrue(U.isRecordingPlayable(rec("partial", NOW - HOUR, NOW + HOUR)));
        assertTrue(U.isRecordingPlayable(rec("discontinuity", NOW - HOUR, NOW + HOUR)));
        // scheduled: playable only once its airing is over
        assertTrue(U.isRecordingPlayable(rec("scheduled", NOW - 2 * HOUR, NOW - HOUR)));
        assertFalse(U.isRecordingPlayable(rec("scheduled", NOW - HOUR, NOW + HOUR)));
        assertFalse(U.isRecordingPlayable(rec("scheduled", NOW + HOUR, NOW + 2 * HOUR)));
        // ongoing is not playable even during airing, and failed is not playable even after airing
        // ends.
        assertFalse(U.isRecordingPlayable(rec("ongoing", NOW - HOUR, NOW + HOUR)));
        assertFalse(U.isRecordingPlayable(rec("failed", NOW - 2 * HOUR, NOW - HOUR)));

        // Ongoing with a capital letter and a future window still counts as active, so the status
        // check ignores case. A scheduled recording is active only while its window contains now.
        assertTrue(U.isActiveRecording(rec("Ongoing", NOW + HOUR, NOW + 2 * HOUR)));
        assertTrue(U.isActiveRecording(rec("scheduled", NOW - HOUR, NOW + HOUR)));
        assertFalse(U.isActiveRecording(rec("scheduled", NOW + HOUR, NOW + 2 * HOUR)));

        Recording early = rec("ongoing", NOW - 2 * HOUR, NOW + HOUR);
        Recording late = rec("scheduled", NOW - HOUR, NOW + HOUR);
        // early and late are both active, and the completed one between them is skipped. The
        // helper returns early even though late comes first in the list.
        assertEquals(early, U.getFirstOnGoingRecording(Arrays.asList(late, rec("completed", 1, 2), early)));
        // With no active recording in the list the result is null.
        assertEquals(null, U.getFirstOnGoingRecording(Collections.singletonList(rec("completed", 1, 2))));

        Recording expiring = rec("completed", 1, 2);
        // An expiry an hour in the past makes the recording expired. An expiry_time of zero counts
        // as not expired.
        expiring.expiry_time = NOW - HOUR;
        assertFalse(U.isNotExpired(expiring));
        expiring.expiry_time = 0;
        assertTrue(U.isNotExpired(expiring));
    }

    @Test
    public void validityPartialCoverageAndRecordedDuration() {
        Recording r = rec("ongoing", 1000, 5000);
        r.recording_start_time = 1000;
        r.sku_id = Collections.singletonList("sku");
        r.rec_uid = "uid";
        r.channel_id = "ch";
        r.media_id = "m";
        // An ongoing recording with airing 1000 to 5000, recording start 1000 and every id filled
        // in is valid without a recording_end_time.
        assertTrue(U.isValidRecording(r));
        r.recording_status = "completed";
        // Once the status is completed, validity also needs recording_end_time, so it fails until
        // 5000 is set.
        assertFalse(U.isValidRecording(r));
        r.recording_end_time = 5000;
        assertTrue(U.isValidRecording(r));
        r.media_id = "";
        // An empty media_id makes the recording invalid.
        assertFalse(U.isValidRecording(r));

        // While completed, recording 1000 to 5000 over airing 1000 to 5000 gives true, and ending
        // at 4999 gives false. Switched to ongoing, the 4999 end gives true, but starting at 1001
        // instead of 1000 gives false.
        assertTrue(U.isPartiallyRecorded(r));
        r.recording_end_time = 4999;
        assertFalse(U.isPartiallyRecorded(r));
        r.recording_status = "ongoing";
        assertTrue(U.isPartiallyRecorded(r));
        r.recording_start_time = 1001;
        assertFalse(U.isPartiallyRecorded(r));

        Recording done = rec("completed", 100, 900);
        done.recording_start_time = 200;
        done.recording_end_time = 800;
        // The duration is recording end minus recording start: 800 - 200 = 600. With a recording
        // start of zero, 800 - 0 = 800.
        assertEquals(600L, U.getRecordedDuration(done));
        done.recording_start_time = 0;
        assertEquals(800L, U.getRecordedDuration(done));
        // A scheduled recording without recording times gives 0, and so does a null recording.
        assertEquals(0L, U.getRecordedDuration(rec("scheduled", 100, 900)));
        assertEquals(0L, U.getRecordedDuration(null));
    }
}
