/*
 * Backs the manage-recordings screen by loading recorded and scheduled recordings and the
 * recording usage summary, then publishing them through LiveData along with loading status and
 * errors. The init block gets its dependencies, may request a one-time upgrade toast, starts both
 * loads, and subscribes to usage-summary and recording-status updates. Those updates trigger
 * refreshUsageSummary and onScreenEntered again. Each load keeps its Subscription in a field, so a
 * new call cancels the one before it. onCleared unsubscribes all four.
 */
package app.recordings.manage

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import com.symerex.client.connect.core.models.LoadingStatus
import com.symerex.client.connect.core.recording.ManageRecordingsModel
import com.symerex.client.connect.core.recording.ManageRecordingsModel.RecordingType
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.rest.data.RecordingUsageSummary
import app.content.Preferences as SharedPrefsManager
import app.di.AppComponent
import app.recording.list.RecordingQuotaSummary
import app.analytics.RemoteLogHub
import d.a.a.a.b.di.scheduler.SchedulerProvider
import d.a.a.a.b.di.scheduler.RxSchedulers
import rx.Single
import rx.Completable
import rx.Subscription
import rx.functions.Action0
import rx.functions.Action1
import rx.schedulers.Schedulers

class ManageRecordingsViewModel : ViewModel() {

    val recordingManager: RecordingManager
    /**
     * Comes from the dependency provider's restDataSource and is shared with model, which is how
     * onScreenEntered reaches refreshIfStale.
     */
    val refreshPolicyHandler: RefreshPolicyHandler
    val schedulerProvider: SchedulerProvider
    val sharedPrefsManager: SharedPrefsManager

    fun logEvent(message: String) {
        RemoteLogHub.getInstance().logDebug(TAG, message)
    }

    val model: ManageRecordingsModel
    @JvmField val loadingStatus: MutableLiveData<LoadingStatus>
    @JvmField val errors: MutableLiveData<Error>
    @JvmField val usageSummary: MutableLiveData<RecordingQuotaSummary>
    @JvmField val upgradeToast: MutableLiveData<Boolean>
    val uiState: MutableLiveData<RecordingStatus>
    @JvmField val recordedData = MutableLiveData<RecordedData>()
    @JvmField val scheduledData = MutableLiveData<ScheduledData>()
    @JvmField val downloadStatusText : MutableLiveData<String>

    /**
     * Gates the light refresh in onScreenEntered and is cleared as soon as that refresh runs.
     */
    var isVisible = false
    var pendingLightRefresh = false

    /**
     * Before each of these fields is replaced, the old subscription is unsubscribed, so at most
     * one of each stream is active.
     */
    var recordingsSubscription: Subscription? = null
    var usageSummarySubscription: Subscription? = null
    var usageSummaryUpdatesSubscription: Subscription? = null
    var recordingStatusSubscription: Subscription? = null

    init {
        val dp = AppManager.getDependencyProvider() as AppComponent.RestClientComponent
        recordingManager = dp.recordingManager
        refreshPolicyHandler = dp.restDataSource
        schedulerProvider = RxSchedulers()
        sharedPrefsManager = SharedPrefsManager.getInstance()

        model = ManageRecordingsModel(refreshPolicyHandler)
        loadingStatus = MutableLiveData()
        errors = MutableLiveData()
        usageSummary = MutableLiveData()
        upgradeToast = MutableLiveData()
        uiState = MutableLiveData()
        downloadStatusText = MutableLiveData()

        logEvent("initialize() show Upgrade toast/ show current download status / refresh summary / recordings")
        // The flag is reset and committed right after the toast is requested, so the toast fires
        // once each time the flag is set.
        if(sharedPrefsManager.preferences.getBoolean("quota_upgraded_from_zero", false) ) {
            upgradeToast.setValue(true)
            sharedPrefsManager.editor.putBoolean("quota_upgraded_from_zero", false)
            sharedPrefsManager.editor.commit()
        }
        logEvent("Post Recording Download Status")
        // Posts the downloader status only when the handler has refreshed more recently than the
        // shared companion timestamp.
        if( lastRefreshMillis < refreshPolicyHandler.lastRefreshMillis ) {
            downloadStatusText.postValue(RecordingManager.downloader.getDownloadStatus())
        }
        refreshUsageSummary()
        loadRecordings()
        usageSummaryUpdatesSubscription?.unsubscribe()
        // A usage-summary update fetches the summary again, and a recording-status emission runs
        // onScreenEntered, which may refresh stale data.
        usageSummaryUpdatesSubscription = recordingManager.getUsageSummaryUpdates().subscribe(Action1 { this.refreshUsageSummary() })
        recordingStatusSubscription?.unsubscribe()
        recordingStatusSubscription = recordingManager.getRecordingStatuses().subscribe(Action1 { this.onScreenEntered() })
    }

    override fun onCleared() {
        logEvent("Clear View Model: " + this)
        // Each subscription is unsubscribed and its field set to null, so no stream writes to
        // LiveData after the ViewModel is cleared.
        val subscription = recordingsSubscription
        subscription?.unsubscribe()
        recordingsSubscription = null
        val subscription2 = usageSummarySubscription
        subscription2?.unsubscribe()
        usageSummarySubscription = null
        val subscription3 = usageSummaryUpdatesSubscription
        subscription3?.unsubscribe()
        usageSummaryUpdatesSubscription = null
        val subscription4 = recordingStatusSubscription
        subscription4?.unsubscribe()
        recordingStatusSubscription = null
    }

    fun loadRecordings() {
        // Sets the status to LOADING and clears any old error before the new load starts.
        loadingStatus.postValue(LoadingStatus.LOADING)
        errors.postValue(null)
        val subscription = recordingsSubscription
        // Cancels a load that is still running, so its results cannot overwrite this one.
        subscription?.unsubscribe()
        val recordedSeries = model.fetchRecordings("recorded_series", RecordingType.EPISODES)
        val recordedMovies = model.fetchRecordings("recorded_movies", RecordingType.MOVIES)
        val scheduledSeries = model.fetchRecordings("scheduled_series", RecordingType.SCHEDULED_SERIES)
        val scheduledIndividual = model.fetchRecordings("scheduled_individual", RecordingType.SCHEDULED_EPISODES)
        val scheduledMovies = model.fetchRecordings("scheduled_movies", RecordingType.SCHEDULED_MOVIE)
        // All five fetches run together. The merged Completable completes only when every fetch
        // completes, and it fails as soon as any one fails.
        val mergedRecordingObservables = Completable.merge(recordedSeries, recordedMovies, scheduledSeries, scheduledIndividual, scheduledMovies)
        // clearData runs at subscribe time, before any fetch writes, so the model holds only this
        // load's results. Fetching runs on the io scheduler and callbacks on the main thread,
        // which is why the callbacks use setValue.
        recordingsSubscription = mergedRecordingObservables
                //clear out previous values
                .doOnSubscribe { model.clearData() }
                .subscribeOn(schedulerProvider.ioScheduler())
                .observeOn(schedulerProvider.mainThreadScheduler())
                .subscribe(Action0 {
                    // Results are read from the model only after every fetch completes. Movies and
                    // episodes form RecordedData, while scheduled movies, series and episodes form
                    // ScheduledData.
                    loadingStatus.setValue(LoadingStatus.COMPLETE)
                    recordedData.setValue(RecordedData(model.getRecordings(RecordingType.MOVIES), model.getRecordings(RecordingType.EPISODES)))
                    scheduledData.setValue(ScheduledData(model.getRecordings(RecordingType.SCHEDULED_MOVIE),
                            model.getRecordings(RecordingType.SCHEDULED_SERIES),
                            model.getRecordings(RecordingType.SCHEDULED_EPISODES)))
                }, Action1<Any> { o ->
                    val e = o as Throwable
                    RemoteLogHub.getInstance().log(TAG, LogLevel.ERROR, "error refreshing all recordings: {}", e)
                    loadingStatus.setValue(LoadingStatus.FAILURE)
                    // The error carries a RetryRefreshAction, so the UI can run loadRecordings
                    // again.
                    errors.setValue(Error(e, RetryRefreshAction(this)))
                })
    }

    fun refreshUsageSummary() {
        usageSummarySubscription?.unsubscribe()
        // Forces a server refresh, and onErrorComplete swallows its failure. The summary is then
        // read from recordingManager either way, so the error callback only sees failures from
        // that read or later.
        usageSummarySubscription = recordingManager.refreshUsageSummary(forceRefresh = true)
                .observeOn(schedulerProvider.mainThreadScheduler())
                .onErrorComplete()
                .andThen(Single.defer {
                    // Deferred, so getUsageSummary is read after the refresh finishes rather than
                    // when the chain is built.
                    Single.just(recordingManager.getUsageSummary())
                })
                .subscribe(Action1<RecordingUsageSummary> { summary ->
                    usageSummary.setValue(RecordingQuotaSummary(recordingManager, summary))
                }, Action1<Throwable> { e ->
                    usageSummary.setValue(RecordingQuotaSummary(recordingManager, recordingManager.getUsageSummary()))
                    // The value set just above is whatever summary recordingManager currently
                    // holds, so the meter still updates after a failure.
                    RemoteLogHub.getInstance().log(TAG, LogLevel.ERROR, "error refreshing recording meter: {}", e)
                })
    }

    fun onScreenEntered() {
        logEvent("onScreenEntered() trigger refresh policy logic")
        // Runs a staleness check and ignores its outcome. With refresh false, only recordings are
        // fetched and the summary is not.
        model.refreshPolicyHandler.refreshIfStale(false).subscribeOn(Schedulers.io()).subscribe(Action0 { }, Action1<Throwable> { })

        // The flag is cleared first, so the light refresh runs at most once per time isVisible is
        // set.
        if (isVisible) {
            isVisible = false
            logEvent("lightRefresh() [Usage Summary + Recordings DB]")
            refreshUsageSummary()
            loadRecordings()
        }
    }

    /**
     * retryAction lets the UI repeat the failed load.
     */
    data class Error(@JvmField val throwable: Throwable, @JvmField val retryAction: Action0)

    data class RecordedData(@JvmField val movies: List<ContentData>, @JvmField val series: List<ContentData>)

    data class ScheduledData(@JvmField val movies: List<ContentData>, @JvmField val series : List<ContentData>, @JvmField val individualEpisodes: List<ContentData>)

    companion object {
        private val TAG = "ManageRecordings"
        /**
         * Shared by all instances and compared in init with the handler's timestamp.
         */
        @JvmField var lastRefreshMillis : Long = 0
    }
}
