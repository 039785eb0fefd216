/*
 * Maps a recordings id to a content data source and request type, loads one page of it in the
 * background, and keeps loaded lists per RecordingType. loadRecordings looks the id up through
 * findDataSource, runs the request on the IO scheduler and hands the result to a
 * RecordingListStorer built from this model and the type. getRecordings reads recordingsByType,
 * and clearData empties it.
 */
package com.symerex.client.connect.core.recording

import app.content.model.DataSourceBinding
import app.recordings.manage.RecordingListStorer
import app.recordings.manage.RefreshPolicyHandler
import app.content.util.ContentUtils
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.datasources.RecordingRequestType
import rx.Completable
import rx.schedulers.Schedulers

class ManageRecordingsModel(val refreshPolicyHandler: RefreshPolicyHandler) {

    enum class RecordingType {
        MOVIES,
        EPISODES,
        SCHEDULED_SERIES,
        SCHEDULED_EPISODES,
        SCHEDULED_MOVIE
    }

    /**
     * Keyed by RecordingType; a type stays absent until a list is put under it.
     */
    val recordingsByType = HashMap<RecordingType, List<ContentData>>()

    fun getRecordings(type: RecordingType): List<ContentData> {
        // A missing type yields a new empty list, so callers never get null; after clearData every
        // type returns an empty list.
        return recordingsByType[type] ?: mutableListOf()
    }

    /**
     * An unknown id throws IllegalArgumentException at call time, before any Completable exists,
     * so callers must catch it rather than wait for onError. first() keeps only the first emission
     * of the request, and the Completable completes once that emission has passed through the
     * storer.
     */
    fun loadRecordings(id: String, type: RecordingType) =
        findDataSource(id)?.let {
            val dataSource = it.dataSource
            dataSource.setPageSize(20)
            val requestObservable = dataSource.request(it.data)
                .first()
                .subscribeOn(Schedulers.io())
                .doOnNext(RecordingListStorer(this@ManageRecordingsModel, type))
            Completable.fromObservable(requestObservable)
        } ?: throw IllegalArgumentException("Invalid recording data source id: $id")

    fun fetchRecordings(id: String, type: RecordingType): Completable = loadRecordings(id, type)

    /** Drops every loaded list. */
    fun clearData() {
        recordingsByType.clear()
    }

    companion object {
        /**
         * Each matching call builds a fresh data source through ContentUtils; an unmatched id
         * returns null, which loadRecordings turns into an exception.
         */
        @JvmStatic fun findDataSource(id: String): DataSourceBinding? =
            when {
                "scheduled_series".equals(id, ignoreCase = true) -> DataSourceBinding(
                    ContentUtils.createDataSource(ContentDataSource.Type.SCHEDULED_RECORDINGS),
                    RecordingRequestType.SERIES
                )
                id == "scheduled_movies" -> DataSourceBinding(
                    ContentUtils.createDataSource(ContentDataSource.Type.SCHEDULED_RECORDINGS),
                    RecordingRequestType.INDIVIDUAL_MOVIES
                )
                "scheduled_individual".equals(id, ignoreCase = true) -> DataSourceBinding(
                    ContentUtils.createDataSource(ContentDataSource.Type.SCHEDULED_RECORDINGS),
                    RecordingRequestType.INDIVIDUAL_EPISODE
                )
                "recorded_series".equals(id, ignoreCase = true) -> DataSourceBinding(
                    ContentUtils.createDataSource(ContentDataSource.Type.RECENTLY_RECORDED),
                    RecordingRequestType.SERIES
                )
                "recorded_movies".equals(id, ignoreCase = true) -> DataSourceBinding(
                    ContentUtils.createDataSource(ContentDataSource.Type.RECENTLY_RECORDED),
                    RecordingRequestType.INDIVIDUAL_MOVIES
                )
                else -> null
            }
    }

}
