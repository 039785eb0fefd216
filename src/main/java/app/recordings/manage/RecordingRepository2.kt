/*
 * Implements RecordingRepository over a guide API wrapper: single lookups go straight to the API,
 * while a full refresh replaces stored recordings and series recordings and tracks its progress in
 * a status string. Each series update carries the previously stored series recordings alongside
 * the new ones. initialize and release do nothing.
 */
package app.recordings.manage

import app.recordings.manage.api.FirstRecordingMapper
import app.recordings.manage.api.RecordingApi
import recording.db.RecordingRepository as RecordingStorage
import com.symerex.client.rest.data.Recording
import rx.Completable
import rx.Observable
import rx.Single
import rx.subjects.PublishSubject

/**
 * Loads recordings through the guide API and keeps them in the given storage.
 * Series recording updates are published to subscribers of [observeSeriesRecordings].
 */
class RecordingRepository2(
        private val api: RecordingApi,
        private val storage: RecordingStorage
) : RecordingRepository {
    /**
     * Reads "not_started" until the first refresh, then "in_progress", "completed" or "error".
     */
    private var status: String = "not_started"

    override fun initialize() {
    }

    override fun getRecordingByProgramId(programId: String): Single<Recording?> {
        // Deferred so each subscription issues a fresh request; FirstRecordingMapper turns the
        // response into the single result.
        return Single.defer {
            api.guideAPI.getListSingleRecording(api.tenant(), api.profileId(), "all", null, null, programId,
                    null, null, null, false)
                    .toSingle()
                    .map(FirstRecordingMapper)
        }
    }

    override fun release() {
    }

    override fun observeSeriesRecordings(): Observable<DalnoVikUpdate> {
        // Subscribers receive only updates published after they subscribe; earlier refreshes are
        // not replayed.
        return dalnoVikPublisher
    }

    override fun getRefreshStatus(): String {
        return status
    }

    override fun refreshRecordings(): Completable {
        // The request is deferred to subscription time and uses the wrapper's recordingFilter.
        return Single.defer {
            api.guideAPI.getListAllRecording(api.tenant(), api.profileId(), api.recordingFilter, null, null,
                    null, null, null, null, false).toSingle()
        }.doOnSuccess {
            val recordingsResponse = it.recordings
            val seriesRecordingsResponse = it.seriesRecordings

            // A missing response section or list leaves the matching stored data unchanged rather
            // than clearing it.
            if (recordingsResponse != null) {
                val recordings = recordingsResponse.recording
                if (recordings != null) {
                    storage.replaceRecordings(recordings)
                }
            }

            if (seriesRecordingsResponse != null) {
                val seriesRecordings = seriesRecordingsResponse.series_recording
                if (seriesRecordings != null) {
                    // The old series recordings are copied before they are replaced, so the update
                    // holds both the previous and the new state.
                    val recordingDataModel = DalnoVikUpdate(ArrayList(storage.getAllSeriesRecordings()), seriesRecordings)
                    storage.replaceSeriesRecordings(seriesRecordings)
                    // Published after storage is replaced, so subscribers reading storage see the
                    // new series recordings.
                    dalnoVikPublisher.onNext(recordingDataModel)
                }
            }
            // Set only after all storage updates; an exception thrown in this block reaches the
            // error path instead.
            status = "completed"
        }.doOnSubscribe {
            status = "in_progress"
        }.doOnError {
            status = "error"
        }.toCompletable()
    }

    /**
     * Initialized during construction, before any method can use it.
     */
    private val dalnoVikPublisher = PublishSubject.create<DalnoVikUpdate>()
}
