/*
 * Orders recordings by recording_start_time, latest first. Long.compare with its arguments swapped
 * gives the descending order.
 */
package app.episodes.sort;

import com.symerex.client.rest.data.Recording;

import java.util.Comparator;

public class RecordingStartComparator implements Comparator {

    @Override
    public int compare(Object obj1, Object obj2) {
        Recording recording1 = (Recording) obj1;
        Recording recording2 = (Recording) obj2;
        return Long.compare(recording2.recording_start_time, recording1.recording_start_time);
    }
}
