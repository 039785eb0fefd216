package app.recordings.manage

import app.subscribe.TimeUtil
import com.symerex.client.connect.core.recording.RecordingManager
import rx.functions.Action1

/**
 * Check for
 * 1) If there are no latest series recordings, clear the scheduled episodes.
 * 2) If the last time we updated the recording db was outside of the configured refresh threshold,
 * do a full refresh by fetching the scheduled episodes for all series recordings and saving them into recording db.
 * 3) Partial updates. Otherwise compare existing and latest recordings and fetch where necessary
 */
internal object RecordingsUpdateHandler : Action1<DalnoVikUpdate> {
    override fun call(update: DalnoVikUpdate) {
        RecordingManager.scheduledEpisodeLoader.apply {
            when {
                update.latest.isEmpty() -> {
                    recordingDB.clearScheduledEpisodes()
                }
                // A full refresh runs once the stored refresh time is at least the configured
                // interval old. With no stored time, the default 0 makes the first check a full
                // refresh.
                TimeUtil.now() - sharedPrefsManager.preferences.getLong("scheduled_episodes_update_timestamp", 0L) >=
                        clientConfig.getInt("scheduled_recordings_refresh_interval") -> {
                    // The loader then stamps the time and prunes older episodes once loading ends.
                    timestampPending = true
                    // Series that allow repeat recordings are not fetched; distinct keeps a series
                    // from being fetched twice.
                    loadInBatches(update.latest
                            .filter { !it.allow_repeat_recording }
                            .map { it.series_id }
                            .distinct())
                }
                else -> {
                    // Partial updates must neither move the refresh time nor prune episodes.
                    timestampPending = false
                    val existingRules = groupBySeries(update.existing.filter { !it.allow_repeat_recording })
                    val latestRules = groupBySeries(update.latest.filter { !it.allow_repeat_recording })
                    val mutableUpdates = mutableListOf<String>()
                    val mutableDeletions = mutableListOf<String>()
                    // Matched ids are removed from latestRules, leaving only new series. E.g.
                    // existing {A, B} and latest {B, C} with B unchanged give deletions [A] and
                    // updates [C].
                    existingRules.forEach { (id, existing) ->
                        latestRules.remove(id)?.run {
                            //the id was still in the latest rules so compare the existing rule with the latest one
                            if (existing.channelIds != channelIds || existing.allowReruns != allowReruns) {
                                // Changed channels or rerun setting mean the series' episodes must
                                // be fetched again.
                                mutableUpdates.add(id)
                            }
                        } ?: mutableDeletions.add(id) //Anything we had that is not in the latest can be deleted as long as it doesn't allow repeats
                    }
                    mutableUpdates.addAll(latestRules.keys) //These are new rules we never had
                    if (mutableDeletions.isNotEmpty()) {
                        recordingDB.deleteSeriesByIds(mutableDeletions.toList())
                    }
                    if (mutableUpdates.isNotEmpty()) {
                        loadInBatches(mutableUpdates.toList())
                    }
                }
            }
        }
    }
}
