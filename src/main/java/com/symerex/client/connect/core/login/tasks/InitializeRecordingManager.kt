/*
 * Prepares the recording manager during a launch sequence by wiring it to services and storage
 * taken from the app component, then starts a background refresh of recordings. When scheduled
 * recordings are supported, the downloader's schedule stream is also subscribed to
 * RecordingsUpdateHandler. The task depends on a non-empty active profile id. With one, it
 * completes at once without waiting for the refresh; without one, it ends with an error after the
 * manager has already been initialized.
 */
package com.symerex.client.connect.core.login.tasks

import android.content.Context
import app.analytics.RemoteLogHub
import app.content.AppUtils
import app.content.Preferences
import app.recordings.manage.RecordingsUpdateHandler
import app.recordings.manage.RefreshPolicyHandler
import app.task.sequence.ContextTask
import app.track.model.StringUtils
import com.symerex.client.auth.AuthController
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.aggregator.rest.AggregatorAPI
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.vending.VendingManager
import rx.schedulers.Schedulers

class InitializeRecordingManager(private val recordingManager: RecordingManager,
                                 private val authController: AuthController,
                                 private val profileManager: ProfileManager,
                                 private val recordingsRefreshPolicyHandler: RefreshPolicyHandler,
                                 private val sharedPrefsManager: Preferences,
                                 context: Context) : ContextTask(context) {

    override fun execute() {
        val appComponent = AppManager.getComponent()
        // Initialization always runs, even when the profile check below later fails.
        recordingManager.initialize(
            AppManager.getModels().secureRestConnector.getGuideServices(context),
            authController,
            appComponent.getRecordingStorage(),
            RecordingUtils.isNewDownloaderEnabled(),
            appComponent.provideAuthRestConnector().getNewService(context, AggregatorAPI::class.java) as AggregatorAPI,
            appComponent.getProfileManager(),
            VendingManager.getInstance(),
            sharedPrefsManager
        )
        if (AppUtils.isScheduledRecordingSupported()) {
            // From here on, updates from the downloader's schedule are passed to
            // RecordingsUpdateHandler.
            RecordingManager.getInstance().downloader.observeSchedule().subscribe(RecordingsUpdateHandler)
        }
        // An empty active profile id skips the refresh and fails the task.
        if (StringUtils.isNotEmpty(profileManager.activeProfileId)) {
            RemoteLogHub.getInstance().log(TAG, LogLevel.INFO, "refreshing recordings")

        /*
        Kick off recording refresh as a fire-and-forget task, but do log errors
         */
        recordingsRefreshPolicyHandler.refreshIfStale(true, REFRESH_REASON)
                .subscribeOn(Schedulers.io())
                .subscribe({
                    // The refresh runs on the io scheduler and only its outcome is logged; nothing
                    // waits on it.
                    RemoteLogHub.getInstance().log(TAG, LogLevel.INFO, "Recordings refreshed!")
                },
                {
                    error -> run {
                        // The error is logged twice: once as its text and once as its full stack
                        // trace.
                        RemoteLogHub.getInstance().log(TAG, LogLevel.ERROR, "Error refreshing recordings: $error")
                        RemoteLogHub.getInstance().log(TAG, LogLevel.ERROR, StringUtils.getStackTraceString(error))
                    }
                })
            // Completes while the refresh may still be running.
            taskComplete()
        } else {
            taskError(Throwable("Error initializing recording manager - invalid profile id"))
        }
    }

    override fun isCompleted(): Boolean {
        // Example: with enableRecordings off this returns true regardless of the quota; with it
        // on, it returns true only once the shared manager has loaded its quota.
        return !FeatureFlags.enableRecordings || RecordingManager.getInstance().isQuotaLoaded
    }

    companion object {
        private const val TAG = "InitializeRecordingManagerTask"
        private const val REFRESH_REASON = "launch_sequence"
    }
}
