/*
 * Orders ContentData by recording start time, latest first. Both items must carry a non-null
 * recording, or compare throws.
 */
package app.episodes.sort;

import com.symerex.client.connect.core.datasources.ContentData;

import java.util.Comparator;

public class ContentStartComparator implements Comparator {

    @Override
    public int compare(Object obj1, Object obj2) {
        ContentData content1 = (ContentData) obj1;
        ContentData content2 = (ContentData) obj2;

        return Long.compare(content2.recording.recording_start_time,
                content1.recording.recording_start_time);
    }
}
