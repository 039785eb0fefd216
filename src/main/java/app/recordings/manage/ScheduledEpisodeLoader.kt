/*
 * Fetches the scheduled episodes of series recordings from AggregatorAPI and writes them into
 * RecordingRepository, either for one series or in batches. loadInBatches runs
 * ScheduledEpisodeBatchSubscribe on the io scheduler and hands each batch to
 * ScheduledEpisodeSubscriber, which stores it; loading stays true between subscribe and terminate.
 * timestampPending must be set before loadInBatches: it decides whether a finished run records the
 * update time and lets the subscriber prune older episodes.
 */
package app.recordings.manage

import app.track.model.StringUtils
import app.di.AppComponent
import recording.db.RecordingRepository
import app.content.Preferences as PreferenceStore
import app.data.rx.BackpressureSubscriber
import app.subscribe.TimeUtil
import com.symerex.client.auth.AuthController
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.aggregator.rest.AggregatorAPI
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.rest.data.ScheduledEpisode
import com.symerex.client.rest.data.DalnoVik
import com.symerex.client.vending.VendingManager
import rx.Observable
import rx.Single
import rx.schedulers.Schedulers

/**
 * Helper class to load the merged scheduledEpisodes for series recordings in batches
 */
class ScheduledEpisodeLoader(
    val recordingDB: RecordingRepository,
    private val authController: AuthController,
    private val api: AggregatorAPI,
    private val profileManager: ProfileManager,
    private val vendingManager: VendingManager,
    val sharedPrefsManager: PreferenceStore,
    val clientConfig: ClientConfig = (AppManager.restClientComponent as AppComponent.RestClientComponent).clientConfig
) {
    /**
     * ScheduledEpisodeSubscriber sets this back to null when a run completes or fails.
     */
    var subscription: BackpressureSubscriber<ScheduledEpisodeBatch>? = null
    /**
     * Flag set while a batch load is running
     */
    var loading: Boolean = false
    //Flag for when we want to update the db with the timestamp after we are done loading
    var timestampPending: Boolean = false

    /**
     * Entries that share a series_id fold into one rule through successive updateFrom calls, in
     * input order. For example, three entries across two series ids give a map of two rules.
     */
    fun groupBySeries(seriesRecordings: Collection<DalnoVik>): HashMap<String, RecordingRule> {
        return HashMap<String, RecordingRule>().apply {
            seriesRecordings.forEach { recording ->
                val mutableRule = this[recording.series_id]
                if (mutableRule == null) {
                    this[recording.series_id] = RecordingRule(recording.series_id).apply {
                        updateFrom(recording)
                    }
                } else {
                    mutableRule.updateFrom(recording)
                }
            }
        }
    }

    fun loadInBatches(seriesIds: List<String>) {
        // The returned call does not wait; batches are fetched and stored on an io thread.
        Observable.create(ScheduledEpisodeBatchSubscribe(this, seriesIds)).subscribeOn(Schedulers.io())
            .doOnSubscribe { loading = true }
            .doOnTerminate {
                // doOnTerminate runs after both completion and error, and before the subscriber's
                // own handler. So when timestampPending is set, the timestamp is written even
                // after a failed run.
                loading = false
                if (timestampPending) {
                    sharedPrefsManager.editor.putLong("scheduled_episodes_update_timestamp", TimeUtil.now())
                    sharedPrefsManager.editor.commit()
                }
            }
            .subscribe(ScheduledEpisodeSubscriber(this))
    }

    /**
     * store decides whether the fetched episodes replace what the db holds for that series id;
     * callers get the episode list either way.
     */
    fun loadScheduledEpisodesFor(seriesId: String, store: Boolean): Single<List<ScheduledEpisode>> {
        return fetchScheduledEpisodesBatch(listOf(seriesId))
            .doOnSuccess { batch -> if (store) recordingDB.replaceScheduledEpisodes(batch.seriesIds, batch.scheduledEpisodes) }
            .map { batch -> batch.scheduledEpisodes }
    }

    /**
     * Each request carries the active profile, bearer token and current SKU ids. The result keeps
     * the requested ids next to the episodes so that replaceScheduledEpisodes receives both.
     */
    fun fetchScheduledEpisodesBatch(seriesIds: List<String>): Single<ScheduledEpisodeBatch> {
        return api.getScheduledDalnoVikEpisodes(
            profileManager.activeProfileId,
            authController.bearerToken,
            StringUtils.toList(seriesIds),
            StringUtils.toList(vendingManager.skuIds)
        ).map { response -> ScheduledEpisodeBatch(seriesIds, response.scheduled_episode) }
    }

    /**
     * A batch of scheduled episodes with its series ids for generating the proper deletions on save
     */
    data class ScheduledEpisodeBatch(val seriesIds: List<String>, val scheduledEpisodes: List<ScheduledEpisode>)
}
