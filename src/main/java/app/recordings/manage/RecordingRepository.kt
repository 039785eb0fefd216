/*
 * Declares an Rx-based recording store: series updates arrive as an Observable of DalnoVikUpdate,
 * refreshing completes without a value, and a program-id lookup may yield null.
 */
package app.recordings.manage

import com.symerex.client.rest.data.Recording
import rx.Completable
import rx.Observable
import rx.Single

interface RecordingRepository {

    fun initialize()
    fun observeSeriesRecordings(): Observable<DalnoVikUpdate>
    fun refreshRecordings(): Completable
    fun getRecordingByProgramId(programId: String): Single<Recording?>
    fun getRefreshStatus(): String
    fun release()
}
