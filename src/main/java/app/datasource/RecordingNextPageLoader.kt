/*
 * Returns the next page from the loader's recordingCursor, or null while no cursor has been
 * assigned.
 */
package app.datasource

import com.symerex.client.rest.data.Recording

import java.util.concurrent.Callable

/**
 * Use to proceed next page
 */
class RecordingNextPageLoader(private val loader: RecordingDataSource) : Callable<List<Recording>> {

    override fun call(): List<Recording>? {
        return loader.recordingCursor?.next()
    }
}
