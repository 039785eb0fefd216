/*
 * Pairs a fixed program with each recording it receives, giving null instead of a pair when the
 * recording is null; the type parameters do not affect the mapping.
 */
package app.recordings.manage

import com.symerex.client.rest.data.ProgramData
import com.symerex.client.rest.data.Recording
import rx.functions.Func1

class ProgramRecordingPairer<T, R>(private val program: ProgramData)
    : Func1<Recording?, Pair<ProgramData, Recording?>?> {
    override fun call(recording: Recording?): Pair<ProgramData, Recording?>? {
        return if (recording != null) {
            Pair(program, recording)
        } else {
            null
        }
    }
}
