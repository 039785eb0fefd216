/*
 * Stores each batch from a loadInBatches run by replacing the db's scheduled episodes for that
 * batch's series ids, skipping batches with a null list. After a completed run with
 * timestampPending set, it deletes episodes updated before lastTimestamp. Completion or error
 * clears loader.subscription, and an error is logged remotely.
 */
package app.recordings.manage

import app.analytics.RemoteLogHub
import app.recordings.manage.ScheduledEpisodeLoader.ScheduledEpisodeBatch
import app.data.rx.BackpressureSubscriber
import com.symerex.client.connect.core.log.event.EventConstants

class ScheduledEpisodeSubscriber(val loader: ScheduledEpisodeLoader) : BackpressureSubscriber<ScheduledEpisodeBatch>() {
    override fun handleItem(item: ScheduledEpisodeBatch) = when {
        item?.scheduledEpisodes != null -> loader.recordingDB.replaceScheduledEpisodes(item.seriesIds, item.scheduledEpisodes)
        else -> Unit
    }

    override fun onCompleted() {
        when {
            loader.timestampPending -> loader.recordingDB.deleteScheduledEpisodesUpdatedBefore(lastTimestamp)
            else -> Unit
        }
        loader.subscription = null
    }

    override fun onError(e: Throwable?) {
        RemoteLogHub.getInstance().log(RecordingLogTags.TAG, EventConstants.LogLevel.ERROR, "Error loading scheduled episodes for series: $e")
        loader.subscription = null
    }
}
