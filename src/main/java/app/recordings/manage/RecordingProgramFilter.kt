/*
 * Keeps a recording only if its program_id is found in the given program map.
 */
package app.recordings.manage

import app.content.AppUtils
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.rest.data.Recording
import rx.functions.Func1

class RecordingProgramFilter<T, R> (private val filterConfig: RecordingManager.ProgramMapFetchFunc, private val programsById: HashMap<String, ProgramData>)
    : Func1<Recording, Boolean> {

    override fun call(recording: Recording): Boolean {
        val program = programsById[recording.program_id]

        // When the config asks for playable items only, a found program must also have "play"
        // among its drm_rights; a missing program is rejected either way.
        return if (program != null && filterConfig.playableOnly) {
            AppUtils.matchesListEntry("play", program.drm_rights)
        } else {
            program != null
        }
    }
}
