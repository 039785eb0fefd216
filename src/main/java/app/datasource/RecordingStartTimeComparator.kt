package app.datasource

import rx.functions.Func2

import com.symerex.client.connect.core.datasources.ContentData

/**
 * Used to compare two ContentData objects by start time
 */
object RecordingStartTimeComparator : Func2<ContentData, ContentData, Int> {

    /**
     * Puts later start times first: starts 100 and 200 give 100, so the second sorts ahead.
     */
    override fun call(contentData1: ContentData, contentData2: ContentData): Int {
        val start1 = contentData1.recording.recording_start_time
        val start2 = contentData2.recording.recording_start_time
        //noinspection UseCompareMethod
        return (start2 - start1).toInt()
    }

}
