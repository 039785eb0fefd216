package app.recordings.manage

import com.symerex.client.rest.data.Recording
import rx.Completable
import rx.Observable
import rx.Single

/**
 * Reactive access to recordings: completion and schedule streams, single lookups, refresh and
 * clear.
 */
interface RecordingRepository {

    fun observeCompletion(): Completable
    fun observeSchedule(): Observable<DalnoVikUpdate>
    fun refresh()
    fun getRecording(s: String): Single<Recording>
    fun getAccountId(): String
    fun clear()
}
