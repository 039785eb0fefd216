/*
 * Success callback for the single-recording fetch. A non-null result replaces the fragment's
 * contentData, and a null result shows the not-found alert.
 */
package app.recording.list

import com.symerex.client.connect.core.datasources.ContentData
import rx.functions.Action1

class RecordingDataAction<T>(private val fragment: MovieRecordingDetailsFragment) : Action1<Any> {
    override fun call(o: Any?) {
        val data = o as ContentData?
        if (data != null) {
            fragment.contentData = data
        } else {
            fragment.showNotFoundAlert()
        }
    }
}
