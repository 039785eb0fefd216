/*
 * Lifecycle listener that pauses the owner's recording work when the app goes to the background
 * and restores it on return, but only while the user is logged in. Both callbacks store the
 * current session id on the owner, so onForeground can tell whether the session changed while
 * away. The quota subscription is renewed on every foreground, logged in or not. The
 * scheduled-episode loader is parked by setting done and later resumed by clearing it and
 * requesting one more item.
 */
package app.recordings.manage

import app.analytics.RemoteLogHub
import app.session.LifecycleListener
import com.symerex.client.connect.core.log.event.EventConstants
import com.symerex.client.connect.core.login.LoginStatus
import com.symerex.client.connect.core.recording.RecordingManager

/**
 * Pauses the recording loaders when the app goes to the background and resumes them when it returns.
 */
class RecordingsRefreshPolicyHandler(private val owner: RefreshPolicyHandler) : LifecycleListener {
    override fun onBackground(caller: Boolean) {
        if (owner.loginController.loginStatus === LoginStatus.LoggedIn) {
            val logPayload = "app backgrounded, pause recording loader"
            RemoteLogHub.getInstance().log("RecordingsRefreshPolicyHandler", EventConstants.LogLevel.DEBUG, logPayload)

            owner.dataSubscription?.unsubscribe()
            owner.recordingsChangeSubscription?.unsubscribe()
            owner.recordingManager.startDownloads()

            with(RecordingManager.scheduledEpisodeLoader) {
                // Parks the in-flight loader subscription; onForeground resumes only subscriptions
                // marked done here.
                if (loading && subscription != null) {
                    subscription?.done = true
                }
            }
            owner.pollingSubscription?.unsubscribe()
        }

        // Saved even when logged out, so the next foreground compares against the latest session.
        owner.sessionId = owner.sessionManager.getSessionId()
    }

    override fun onForeground(caller: Boolean, fromWakeup: Boolean) {
        owner.dataSubscription?.unsubscribe()
        // Unsubscribing first keeps repeated foregrounds from leaving two quota subscriptions.
        owner.dataSubscription = owner.recordingManager.quotaChanges.subscribe(owner.recordingsChangeListener)

        if (owner.loginController.loginStatus === LoginStatus.LoggedIn) {
            // If the session id stored on backgrounding was X and is now Y, started becomes true;
            // the same id gives false.
            owner.started = owner.sessionManager.getSessionId() != owner.sessionId

            val logPayload = "app foregrounded, resume recording loader"
            RemoteLogHub.getInstance().log("RecordingsRefreshPolicyHandler", EventConstants.LogLevel.DEBUG, logPayload)

            owner.recordingsChangeSubscription?.unsubscribe()
            // Forces a fresh fetch. Results are ignored through NoOpAction2, and only errors are
            // logged.
            owner.recordingsChangeSubscription = owner.recordingManager.fetchRecordingsForProgram(forceRefresh = true).subscribe(NoOpAction2, RecordingUsageErrorLogger)
            owner.recordingManager.stopDownloads()

            with(RecordingManager.scheduledEpisodeLoader) {
                // requestMore(1) asks the parked subscription for one more item to restart
                // loading.
                if (loading && subscription != null && subscription!!.done) {
                    subscription!!.done = false
                    subscription!!.requestMore(1)
                }
            }
            owner.startPolling()
        }
        owner.sessionId = owner.sessionManager.getSessionId()
    }
}
