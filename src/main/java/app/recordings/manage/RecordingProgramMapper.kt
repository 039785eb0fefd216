/*
 * Builds a content item from a recording and its program, looked up by program_id in the given
 * map; an id absent from the map passes a null program on.
 */
package app.recordings.manage

import com.symerex.client.rest.data.ProgramData
import com.symerex.client.rest.data.Recording
import app.content.util.ContentUtils
import rx.functions.Func1

class RecordingProgramMapper <T, R> (private val programsById: HashMap<String, ProgramData>)
    : Func1<Recording, R> {

    override fun call(recording: Recording): R {
        return ContentUtils.recordingWithProgram(recording, programsById[recording.program_id]) as R
    }
}
