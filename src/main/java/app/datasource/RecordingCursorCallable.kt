/*
 * Pulls the owner's next page of recordings from its cursor, or null when no cursor is set.
 */
package app.datasource

import com.symerex.client.rest.data.Recording
import java.util.concurrent.Callable

internal class RecordingCursorCallable(private val owner: RecordingDataSource) : Callable<List<Recording>?> {

    override fun call(): List<Recording>? {
        return owner.recordingCursor?.next()
    }

}
