/*
 * Combines one fixed recording with the program carried by a content response into a single
 * content item through ContentUtils.
 */
package app.recordings.manage

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.rest.data.Recording
import app.content.util.ContentUtils
import rx.functions.Func1

class ContentProgramMapper <T, R> (private val recording: Recording)
    : Func1<ContentData?, R?> {

    override fun call(contentResponse: ContentData?): R {
        // A null response passes a null program, and the result is cast to R.
        return ContentUtils.recordingWithProgram(recording, contentResponse?.program) as R
    }
}
