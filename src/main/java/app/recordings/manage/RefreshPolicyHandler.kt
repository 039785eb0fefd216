/*
 * Decides when recordings are fetched again from the server and keeps a polling timer running.
 * refreshIfStale compares server time with the last successful refresh. When the threshold is
 * passed and recovery mode is off, it returns a fetch Completable whose completion records the
 * time and restarts polling. Every polling tick calls refreshIfStale, so a tick only fetches once
 * the data is stale. The constructor registers a lifecycle listener and subscribes a handler to
 * recording-status changes.
 */
package app.recordings.manage

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.lifecycle.AppLifecycle
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.rest.MobiErrorException
import app.analytics.RemoteLogHub
import app.recovery.RecoveryPlayMonitor
import app.session.SessionManager
import app.subscribe.TimeUtil
import rx.Completable
import rx.Observable
import rx.Subscription
import rx.functions.Action0
import rx.functions.Action1
import rx.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class RefreshPolicyHandler @JvmOverloads constructor(val recordingManager: RecordingManager,
                                       val disasterRecoveryManager: RecoveryPlayMonitor,
                                       val clientConfig: ClientConfig,
                                       val useConfiguredPolicy: Boolean,
                                       val loginController: LoginController,
                                       val sessionManager: SessionManager = SessionManager.getInstance(),
                                       val appLifecycle : AppLifecycle = AppManager.getAppLifecycle()) {

    companion object {
        internal val MILLIS_PER_SEC = 1000
        const val DEFAULT_REFRESH_POLICY_MILLIS = 60000L
        private val TAG = "RecordingsRefreshPolicyHandler"
    }

    /**
     * Server time of the last completed refresh. Its starting value of 0 makes the first check
     * stale.
     */
    var lastRefreshMillis: Long = 0
    var dataSubscription: Subscription? = null
    var pollingSubscription: Subscription? = null
    var sessionId: String
    val appLifecycleListener: RecordingsRefreshPolicyHandler
    var started: Boolean =false
    val recordingsChangeListener: QuotaChangeHandler
    var recordingsChangeSubscription: Subscription? = null

    init {
        this.sessionId = sessionManager.getSessionId()
        this.appLifecycleListener = RecordingsRefreshPolicyHandler(this)
        this.recordingsChangeListener = QuotaChangeHandler(this)
        appLifecycle.addListener(this.appLifecycleListener)
        // Recording-status emissions go to QuotaChangeHandler for as long as this subscription
        // lasts.
        this.dataSubscription = recordingManager.getRecordingStatuses().subscribe(this.recordingsChangeListener)
    }

    fun startPolling() {
        // Ticks at each configured interval, with the first tick after one interval: a setting of
        // 30 gives ticks at 30 s, 60 s and so on.
        val pollingIntervalSec = clientConfig.getInt("recordings_refresh_policy_sec").toLong()
        pollingSubscription = Observable.interval(pollingIntervalSec, pollingIntervalSec, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .subscribe(Action1<Any> {
                    // Each tick passes refresh false, so only recordings are fetched. Errors are
                    // logged and not rethrown.
                    refreshIfStale(false, null).subscribeOn(Schedulers.io()).subscribe(Action0 { }, RefreshErrorLogger.instance)
                }, RefreshErrorLogger.instance)
    }

    fun fetchAllRecordings(): Completable {
        // Errors pass through MobiErrorException's translator before they reach subscribers.
        return RecordingManager.downloader.loadAllRecordings()
                .onErrorResumeNext(MobiErrorException.translateHttpExceptionCompleteable())
                .subscribeOn(Schedulers.io())
    }

    fun refreshIfStale(refresh: Boolean = true, apiInvokingSource: String? = null): Completable {
        var condition = false;
        if (useConfiguredPolicy) {
            // Converts the configured seconds to millis. With 300, a refresh is due once more than
            // 300000 ms have passed.
            condition = TimeUtil.serverNowMillis() - (lastRefreshMillis) > (clientConfig.getInt("manage_recordings_refresh_policy_sec") * MILLIS_PER_SEC)
        } else {
            // Uses a fixed threshold of one minute. At exactly 60000 ms the data is not yet stale,
            // because the comparison is strict.
            condition = (TimeUtil.serverNowMillis() - lastRefreshMillis) > DEFAULT_REFRESH_POLICY_MILLIS
        }
        if (condition && !disasterRecoveryManager.isRecoveryActive) {
            var refreshCompletable = fetchAllRecordings()
            // When refresh is true, the usage summary is refreshed in parallel, and the time is
            // recorded only after both complete.
            if (refresh) {
                val summaryCompletable = recordingManager.refreshUsageSummary(apiInvokingSource)
                refreshCompletable = Completable.merge(refreshCompletable, summaryCompletable)

            }
            // The time is recorded and polling restarted only on success, so a failed fetch leaves
            // the data stale and the next check tries again. Restarting also resets the tick
            // interval from now.
            return refreshCompletable.doOnCompleted {
                lastRefreshMillis = TimeUtil.serverNowMillis()
                pollingSubscription?.unsubscribe()
                startPolling()
            }
        }
        RemoteLogHub.getInstance().log(TAG, LogLevel.DEBUG, "Refresh wasn't needed, returning complete")
        return Completable.complete()
    }

    /**
     * Shared error sink for the polling timer and for each tick's refresh; it only logs.
     */
    class RefreshErrorLogger : Action1<Throwable> {
        override fun call(throwable: Throwable) {
            RemoteLogHub.getInstance().log(TAG, LogLevel.ERROR, "Error while starting polling to refresh recordings $throwable")
        }
        companion object {
            val instance = RefreshErrorLogger()
        }
    }
}
