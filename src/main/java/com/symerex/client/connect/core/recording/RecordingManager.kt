package com.symerex.client.connect.core.recording

import app.analytics.RemoteLogHub
import app.content.Preferences as PreferenceStore
import app.content.ServerConfig
import app.content.util.ContentUtils
import app.paging.cursor.Cursor2
import app.recording.guide.RecordingApiClient
import app.recordings.manage.DalnoVikUpdate
import app.recordings.manage.QuotaChange
import app.recordings.manage.RecordingRule
import app.recordings.manage.ScheduledEpisodeLoader
import com.symerex.client.auth.AuthController
import com.symerex.client.connect.core.aggregator.rest.AggregatorAPI
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.rest.GuideAPI
import com.symerex.client.rest.data.DalnoVik
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.rest.data.Recording
import com.symerex.client.rest.data.RecordingInput
import com.symerex.client.rest.data.RecordingUsageSummary
import com.symerex.client.rest.data.ScheduledEpisode
import com.symerex.client.vending.VendingManager
import recording.db.RecordingRepository
import recording.db.RecordingStore
import rx.Completable
import rx.Observable
import rx.Single
import rx.Subscription
import rx.schedulers.Schedulers
import rx.subjects.BehaviorSubject
import rx.subjects.PublishSubject
import java.util.concurrent.TimeUnit

/**
 * Cloud DVR state of the active profile: single recordings, series recording rules, scheduled
 * episodes and the quota. The local recording store mirrors the server; every change goes to the
 * server first (guide API recording calls) and is stored only after the server accepted it.
 * initialize must run (login sequence) before any server call.
 */
object RecordingManager {

    private const val TAG = "RecordingManager"

    /** Polling interval of the background refresh started by startDownloads, in minutes. */
    private const val POLL_MINUTES = 15L

    @JvmField
    val instance: RecordingManager = this

    @JvmStatic
    fun getInstance(): RecordingManager = this

    /** Quota type from the last usage summary. ZERO until the first summary is loaded. */
    @JvmField
    var quotaType: QuotaType = QuotaType.ZERO

    @JvmField
    var quotaLoaded = false

    @JvmField
    var recordingsSynced = false

    /** When set, series recordings come from the local store instead of the server. */
    @JvmField
    var liveRecordingMode = false

    /** Statuses of recordings that count as existing (see RecordingApiClient.statusFilter). */
    @JvmField
    val recordingStatuses: Set<String> = setOf("completed", "ongoing", "scheduled", "partial", "discontinuity")

    val isQuotaLoaded: Boolean
        get() = quotaLoaded

    lateinit var recordingStorage: RecordingRepository

    val recordingDb: RecordingStore
        get() = recordingStorage as RecordingStore

    lateinit var api: Api

    /** The plain guide API, for calls that need no profile or tenant. */
    val guideApi: GuideAPI
        get() = api.guideAPI

    lateinit var apiClient: RecordingApiClient

    lateinit var downloader: Downloader

    lateinit var scheduledEpisodeLoader: ScheduledEpisodeLoader

    private lateinit var authController: AuthController

    /** Each content whose recording was created, changed or removed. */
    val recordingActionSuccess: PublishSubject<ContentData> = PublishSubject.create()

    private val quotaChangeSubject: PublishSubject<QuotaChange> = PublishSubject.create()

    private val usageSummarySubject: BehaviorSubject<RecordingUsageSummary> = BehaviorSubject.create()

    /** Quota type changes, one per usage summary that changed the type. */
    val quotaChanges: Observable<QuotaChange>
        get() = quotaChangeSubject

    /** Last stored usage summary; a fresh (all zero) one when none is stored. */
    @get:JvmName("usageSummaryValue")
    val usageSummary: RecordingUsageSummary
        get() = getUsageSummary()

    private var pollSubscription: Subscription? = null

    /**
     * Guide API access with the tenant and active profile that recording paths need.
     */
    class Api(@JvmField val guideAPI: GuideAPI,
              @JvmField val tenantProvider: TenantProvider,
              @JvmField val profileManager: ProfileManager)

    /**
     * Supplies the {tenant} path segment of the recording list calls.
     */
    fun interface TenantProvider {
        fun getTenant(): String?
    }

    /**
     * Filter handed to RecordingProgramFilter: which fetched programs a recording list keeps.
     */
    class ProgramMapFetchFunc(@JvmField val playableOnly: Boolean)

    /**
     * Loads the full recording list of the profile into the store and publishes series rule
     * changes to observeSchedule subscribers.
     */
    class Downloader(private val newDownloader: Boolean) {

        /** not_started, in_progress, completed or error. */
        @Volatile
        var status: String = "not_started"

        private val scheduleSubject: PublishSubject<DalnoVikUpdate> = PublishSubject.create()

        fun getDownloadStatus(): String = status

        fun observeSchedule(): Observable<DalnoVikUpdate> = scheduleSubject

        fun loadAllRecordings(): Completable = Single.defer {
            api.guideAPI.getListAllRecording(api.tenantProvider.getTenant(), api.profileManager.activeProfileId,
                    "all", null, null, null, null, null, null, false).toSingle()
        }.doOnSubscribe {
            status = "in_progress"
        }.doOnSuccess { response ->
            val recordings = response.recordings?.recording
            if (recordings != null) {
                recordingStorage.replaceRecordings(recordings)
            }
            val dalnoViks = response.seriesRecordings?.series_recording
            if (dalnoViks != null) {
                val update = DalnoVikUpdate(ArrayList(recordingStorage.getAllSeriesRecordings()), dalnoViks)
                recordingStorage.replaceSeriesRecordings(dalnoViks)
                scheduleSubject.onNext(update)
            }
            recordingsSynced = true
            status = "completed"
        }.doOnError {
            status = "error"
        }.toCompletable()

        override fun toString(): String = "Downloader(new=$newDownloader, status=$status)"
    }

    fun initialize(guideAPI: GuideAPI,
                   authController: AuthController,
                   storage: RecordingRepository,
                   newDownloader: Boolean,
                   aggregatorAPI: AggregatorAPI,
                   profileManager: ProfileManager,
                   vendingManager: VendingManager,
                   sharedPrefsManager: PreferenceStore) {
        this.authController = authController
        recordingStorage = storage
        api = Api(guideAPI, TenantProvider { ServerConfig.getApiHost() }, profileManager)
        apiClient = RecordingApiClient(guideAPI, authController, profileManager)
        downloader = Downloader(newDownloader)
        scheduledEpisodeLoader = ScheduledEpisodeLoader(storage, authController, aggregatorAPI, profileManager,
                vendingManager, sharedPrefsManager)
    }

    // ---- local lookups ----

    fun getRecordingById(recordingId: String?): Recording? = recordingStorage.getRecordingById(recordingId)

    fun getRecordingByProgramId(programId: String?): Recording? = recordingStorage.getRecordingByProgramId(programId)

    fun getRecordingForProgram(programId: String?): Recording? = getRecordingByProgramId(programId)

    /** A recording id, or else a program id. */
    fun getRecording(id: String?): Recording? = getRecordingById(id) ?: getRecordingByProgramId(id)

    fun getRecordingIdsBySharedRef(sharedRefId: String?): List<String> =
            recordingStorage.getRecordingIdsBySharedRefId(sharedRefId)

    fun getRecordingIdsForSharedRef(sharedRefId: String?): List<String> = getRecordingIdsBySharedRef(sharedRefId)

    fun getDalnoVikIds(seriesId: String?): List<String> = recordingStorage.getDalnoVikIds(seriesId)

    fun getDalnoVik(dalnoVikId: String?): DalnoVik? = recordingStorage.getDalnoVikById(dalnoVikId)

    /**
     * The stored rules of a series merged into one (channels collected), or null without any.
     */
    fun getDalnoVikGroup(seriesId: String?): RecordingRule? {
        if (seriesId == null) return null
        val dalnoViks = recordingStorage.getSeriesRecordingsBySeriesId(seriesId)
        if (dalnoViks.isEmpty()) return null
        val rule = RecordingRule(seriesId)
        dalnoViks.forEach { rule.updateFrom(it) }
        return rule
    }

    fun getUsageSummary(): RecordingUsageSummary = recordingStorage.getUsageSummary()

    fun getUsageSummaryUpdates(): Observable<RecordingUsageSummary> = usageSummarySubject

    /** Quota changes, the same stream as quotaChanges. */
    fun getRecordingStatuses(): Observable<QuotaChange> = quotaChangeSubject

    fun queryRecordings(category: String, limit: Int): Cursor2<Recording> =
            recordingDb.recordingPageByCategory(category, limit.toLong())

    // ---- content mapping ----

    fun recordingsToContent(recordings: List<Recording>): List<ContentData> =
            recordings.map { ContentUtils.recordingToContent(it) }

    fun toContentObservable(recordings: List<Recording>): Observable<ContentData> =
            Observable.from(recordings).map { ContentUtils.recordingToContent(it) }

    /**
     * Contents of the recordings merged with their program details. With playableOnly, recordings
     * whose program is not returned are dropped; otherwise they come without program.
     */
    fun fetchProgramsForRecordings(recordings: List<Recording>, playableOnly: Boolean): Observable<ContentData> {
        if (recordings.isEmpty()) return Observable.empty()
        val programIds = recordings.mapNotNull { it.program_id }.distinct().joinToString(",")
        return apiClient.fetchProgramDetails(programIds).toObservable().flatMap { response ->
            val programsById = HashMap<String, ProgramData>()
            response.programs.forEach { programsById[it.id] = it }
            Observable.from(recordings.filter { !playableOnly || programsById.containsKey(it.program_id) })
                    .map { ContentUtils.recordingWithProgram(it, programsById[it.program_id]) }
        }
    }

    fun fetchSeriesForRecordings(recordings: List<Recording>): Observable<ContentData> =
            fetchProgramsForRecordings(recordings, false)

    /** Stored recordings of the given series rules as contents with program details. */
    fun fetchRecordings(dalnoViks: List<DalnoVik>, playableOnly: Boolean): Observable<ContentData> {
        val seriesIds = dalnoViks.mapNotNull { it.series_id }.toSet()
        val recordings = seriesIds.flatMap { seriesId ->
            recordingStorage.getRecordingIdsForSeries(seriesId).mapNotNull { getRecordingById(it) }
        }
        return fetchProgramsForRecordings(recordings, playableOnly)
    }

    fun getContentForRecordings(dalnoViks: List<DalnoVik>): Observable<ContentData> =
            Observable.from(dalnoViks).map { ContentUtils.dalnoVikToContentData(it) }

    fun getProgramDetails(programId: String): Single<ProgramData> =
            apiClient.fetchProgramDetails(programId).map { response ->
                response.programs.firstOrNull() ?: throw NoSuchElementException("No program details for $programId")
            }

    fun getScheduledEpisodes(seriesId: String, newEpisodesOnly: Boolean): Single<List<ScheduledEpisode>> =
            scheduledEpisodeLoader.loadScheduledEpisodesFor(seriesId, false).map { episodes ->
                if (newEpisodesOnly) episodes.distinctBy { it.shared_ref_id } else episodes
            }

    // ---- server fetches ----

    /** Full refresh of recordings and rules from the server. Emits the stored recordings. */
    fun fetchRecordings(): Single<List<Recording>> =
            downloader.loadAllRecordings().andThen(Single.fromCallable {
                recordingDb.recordingPageByStartTime(Int.MAX_VALUE.toLong()).next()
            })

    fun fetchRecordingsForProgram(forceRefresh: Boolean = false): Observable<List<Recording>> =
            (if (forceRefresh || !recordingsSynced) downloader.loadAllRecordings() else Completable.complete())
                    .andThen(refreshUsageSummary(null, forceRefresh))
                    .andThen(Observable.fromCallable { recordingDb.recordingPageByStartTime(Int.MAX_VALUE.toLong()).next() })

    private fun fetchSingle(programIds: String?, recordingIds: String?): Single<Recording> = Single.defer {
        api.guideAPI.getListSingleRecording(api.tenantProvider.getTenant(), api.profileManager.activeProfileId,
                "all", null, null, programIds, null, null, recordingIds, false).toSingle()
    }.map { response ->
        val recording = response.recording?.firstOrNull() ?: throw NoSuchElementException("Recording not found")
        recordingStorage.storeRecording(recording)
        recording
    }

    /** The recording of a program, from the server; stored on success. */
    fun fetchCatchupRecording(programId: String): Single<Recording> = fetchSingle(programId, null)

    fun loadSingleIndividualRecording(programId: String): Single<Recording> = fetchSingle(programId, null)

    /** The recording with this id, from the server; stored on success. */
    fun fetchRecording(recordingId: String): Single<Recording> = fetchSingle(null, recordingId)

    /** The program's recording from the server, merged with its program details. */
    fun fetchIndividualRecording(programId: String): Single<ContentData> =
            fetchSingle(programId, null).flatMap { recording ->
                getProgramDetails(programId)
                        .map { ContentUtils.recordingWithProgram(recording, it) }
                        .onErrorReturn { ContentUtils.recordingToContent(recording) }
            }

    /** Refreshes the stored recording of a shared content. */
    fun syncSharedRecording(contentData: ContentData): Completable {
        val recording = contentData.recording ?: return Completable.complete()
        return fetchRecording(recording.id).toCompletable()
    }

    /**
     * Loads the usage summary, stores it and derives the quota type: UNLIMITED without allotted
     * time limit (negative), ZERO with none allotted, FIXED otherwise. A changed type is published;
     * the summary is published on the first load and when it changed (its listeners refresh it).
     */
    fun refreshUsageSummary(apiInvokingSource: String? = null, forceRefresh: Boolean = false): Completable {
        if (!forceRefresh && quotaLoaded && apiInvokingSource == null) {
            return Completable.complete()
        }
        return Single.defer {
            api.guideAPI.getUsageSummary(authController.bearerToken, api.tenantProvider.getTenant(),
                    api.profileManager.activeProfileId)
        }.doOnSuccess { summary ->
            val stored = recordingStorage.getUsageSummary()
            val changed = stored.time_alloted != summary.time_alloted || stored.time_used != summary.time_used
                    || stored.time_available != summary.time_available
            recordingStorage.storeUsageSummary(summary)
            val newType = when {
                summary.time_alloted < 0 -> QuotaType.UNLIMITED
                summary.time_alloted == 0L -> QuotaType.ZERO
                else -> QuotaType.FIXED
            }
            val previous = quotaType
            quotaType = newType
            val wasLoaded = quotaLoaded
            quotaLoaded = true
            if (changed || !wasLoaded) {
                usageSummarySubject.onNext(summary)
            }
            if (wasLoaded && previous != newType) {
                val changeType = if (newType.value < previous.value) QuotaChangeType.DOWNGRADE else QuotaChangeType.UPGRADE
                quotaChangeSubject.onNext(QuotaChange(newType, previous, changeType))
            }
        }.toCompletable()
    }

    // ---- single recordings ----

    private fun recordingInput(programId: String?, channelId: String?, recordingId: String?, postRoll: String?): RecordingInput {
        val input = RecordingInput()
        input.program_id = programId
        input.channel_id = channelId
        input.recording_id = recordingId
        input.post_roll_duration = postRoll?.toLongOrNull() ?: 0L
        return input
    }

    private fun afterAction(action: String, contentData: ContentData?, recording: Recording) {
        if (action == "delete") {
            recordingStorage.deleteRecording(recording)
        } else {
            recordingStorage.storeRecording(recording)
        }
        contentData?.let { recordingActionSuccess.onNext(it) }
    }

    /** Sends action ("record", "update", "stop", "delete") for a program's recording. */
    fun performRecordingOperation(programData: ProgramData, postRoll: String?, action: String, notify: Boolean): Completable {
        val existing = getRecordingByProgramId(programData.id)
        return apiClient.manageRecording(action, recordingInput(programData.id, programData.channel_id, existing?.id, postRoll))
                .doOnSuccess { recording ->
                    afterAction(action, if (notify) ContentUtils.recordingWithProgram(recording, programData) else null, recording)
                }
                .toCompletable()
                .andThen(refreshUsageSummary(action, true).onErrorComplete())
    }

    fun performRecordingOperation(recording: Recording, postRoll: String?, action: String): Completable =
            apiClient.manageRecording(action, recordingInput(recording.program_id, recording.channel_id, recording.id, postRoll))
                    .doOnSuccess { updated -> afterAction(action, ContentUtils.recordingToContent(updated), updated) }
                    .toCompletable()
                    .andThen(refreshUsageSummary(action, true).onErrorComplete())

    private fun operate(contentData: ContentData, action: String): Completable {
        val program = contentData.program
        if (program != null) {
            return apiClient.manageRecording(action, recordingInput(program.id, program.channel_id,
                    (contentData.recording ?: getRecordingByProgramId(program.id))?.id, null))
                    .doOnSuccess { afterAction(action, contentData, it) }
                    .toCompletable()
                    .andThen(refreshUsageSummary(action, true).onErrorComplete())
        }
        val recording = contentData.recording
                ?: return Completable.error(IllegalArgumentException("No program or recording to $action"))
        return apiClient.manageRecording(action, recordingInput(recording.program_id, recording.channel_id, recording.id, null))
                .doOnSuccess { afterAction(action, contentData, it) }
                .toCompletable()
                .andThen(refreshUsageSummary(action, true).onErrorComplete())
    }

    fun createRecording(contentData: ContentData): Completable = operate(contentData, "record")

    fun cancelRecording(contentData: ContentData): Completable = operate(contentData, "stop")

    fun deleteRecording(contentData: ContentData): Completable = operate(contentData, "delete")

    // ---- series recording rules ----

    private fun seriesBody(rule: RecordingRule, name: String?, channelId: String?, id: String?): DalnoVik {
        val body = DalnoVik()
        body.id = id
        body.name = name
        body.series_id = rule.seriesId
        body.channel_id = channelId
        body.profile_id = api.profileManager.activeProfileId
        body.post_roll_duration = rule.postRoll.toString()
        body.allow_repeat_recording = rule.allowReruns
        body.is_series_across_all_channels = rule.acrossAllChannels
        return body
    }

    private fun manageSeries(action: String, body: DalnoVik): Completable = Single.defer {
        api.guideAPI.manageSeriesRecordings(authController.bearerToken, api.profileManager.activeProfileId, action, body)
                .toSingle()
    }.doOnSuccess { dalnoVik ->
        if (action == "delete") recordingStorage.deleteDalnoVik(dalnoVik) else recordingStorage.storeDalnoVik(dalnoVik)
    }.toCompletable()

    /** Creates the rule on each of its channels (one rule without channel when across all). */
    fun createSeries(rule: RecordingRule, name: String?): Completable {
        val channels: List<String?> = if (rule.acrossAllChannels || rule.channelIds.isEmpty()) listOf(null) else rule.channelIds.toList()
        return Completable.concat(channels.map { manageSeries("create", seriesBody(rule, name, it, null)) })
                .andThen(afterSeriesChange(rule.seriesId))
    }

    /** Updates the stored rules of the series with the rule's options. */
    fun updateDalnoVik(name: String?, rule: RecordingRule): Completable {
        val existing = recordingStorage.getSeriesRecordingsBySeriesId(rule.seriesId)
        if (existing.isEmpty()) return createSeries(rule, name)
        return Completable.concat(existing.map { manageSeries("update", seriesBody(rule, name, it.channel_id, it.id)) })
                .andThen(afterSeriesChange(rule.seriesId))
    }

    /** Deletes every rule of the series. */
    fun deleteDalnoVik(seriesId: String?): Completable {
        val existing = recordingStorage.getSeriesRecordingsBySeriesId(seriesId)
        return Completable.concat(existing.map { manageSeries("delete", it) })
                .andThen(afterSeriesChange(seriesId))
    }

    /** Deletes the series rules on the given channels only. */
    fun cancelSeriesOnChannelsWithDefaults(seriesId: String?, channelIds: List<String>): Completable {
        val existing = recordingStorage.getSeriesRecordingsBySeriesId(seriesId).filter { it.channel_id in channelIds }
        return Completable.concat(existing.map { manageSeries("delete", it) })
                .andThen(afterSeriesChange(seriesId))
    }

    private fun afterSeriesChange(seriesId: String?): Completable = Completable.fromAction {
        RemoteLogHub.getInstance().log(TAG, LogLevel.DEBUG, "series recordings changed: $seriesId")
        val content = ContentData()
        content.seriesId = seriesId
        recordingActionSuccess.onNext(content)
    }.andThen(refreshUsageSummary("series", true).onErrorComplete())

    // ---- background refresh ----

    /** Starts refreshing all recordings every POLL_MINUTES while a recordings screen is shown. */
    fun startDownloads() {
        if (pollSubscription?.isUnsubscribed == false) return
        pollSubscription = Observable.interval(0, POLL_MINUTES, TimeUnit.MINUTES, Schedulers.io())
                .flatMapCompletable({ downloader.loadAllRecordings().onErrorComplete() }, false, 1)
                .subscribe()
    }

    fun stopDownloads() {
        pollSubscription?.unsubscribe()
        pollSubscription = null
    }
}
