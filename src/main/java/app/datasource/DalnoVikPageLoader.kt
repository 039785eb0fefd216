package app.datasource

import com.symerex.client.rest.data.DalnoVik

import java.util.concurrent.Callable

/**
 * Use to get series data by calling proceed
 */
class DalnoVikPageLoader(private val loader: RecordingDataSource) : Callable<List<DalnoVik>> {

    override fun call(): List<DalnoVik>? {
        // Reads dalnoVikCursor, not recordingCursor; null when no series cursor is set.
        return loader.dalnoVikCursor?.next()
    }
}
