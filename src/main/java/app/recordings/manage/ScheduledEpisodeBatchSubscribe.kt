/*
 * Emits one ScheduledEpisodeBatch per chunk of series ids, fetching each chunk with a blocking
 * wait, and completes after the last chunk or after batchLimit batches. For example, 25 ids with a
 * configured chunk size of 10 give chunks of 10, 10 and 5.
 */
package app.recordings.manage

import rx.Observer
import rx.observables.SyncOnSubscribe

class ScheduledEpisodeBatchSubscribe(
    private val loader: ScheduledEpisodeLoader,
    seriesIds: List<String>,
    private val batchLimit: Int = Int.MAX_VALUE
) : SyncOnSubscribe<Int, ScheduledEpisodeLoader.ScheduledEpisodeBatch>() {
    private var batchIndex: Int = 0
    private val batches: List<List<String>> =
        seriesIds.chunked(loader.clientConfig.getInt("max_series_ids_for_scheduled_episodes_request"))
    override fun generateState() = batchIndex
    override fun next(state: Int?, observer: Observer<in ScheduledEpisodeLoader.ScheduledEpisodeBatch>): Int {
        batches[batchIndex].apply {
            observer.onNext(loader.fetchScheduledEpisodesBatch(this).toBlocking().value())
        }
        // The index is incremented before both comparisons, so a batchLimit of 2 completes right
        // after the second batch is emitted.
        if (++batchIndex >= batches.size || batchIndex == batchLimit) {
            observer.onCompleted()
        }
        return batchIndex
    }
}
