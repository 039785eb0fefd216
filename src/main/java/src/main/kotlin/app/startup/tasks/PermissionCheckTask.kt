/*
 * Requests the critical runtime permissions at startup and completes once they are granted.
 * execute builds one callback and passes it to the PermissionManager; onSuccess completes the
 * task. onOpenSettings registers foregroundListener, so permissions are rechecked when the user
 * returns to the app. If they are still missing, a new request runs after 300 ms on the main
 * thread; otherwise don't-ask-again mode is reset and the task completes. onFinished removes the
 * listener and cancels any pending delayed request.
 */
package app.startup.tasks

import android.content.Context
import app.analytics.RemoteLogHub as MobiLog
import app.content.AppUtils
import app.content.PermissionManager
import app.content.Preferences as PreferenceStore
import app.session.LifecycleListener
import app.task.sequence.ContextTask
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.event.EventConstants
import java.util.concurrent.TimeUnit

class PermissionCheckTask(context: Context, private val permissionManager: PermissionManager) : ContextTask(context) {
    /**
     * Pending timer for the delayed re-request; kept so it can be cancelled when it is replaced or
     * when the task finishes.
     */
    private var delayedRequest: rx.Subscription? = null
    /**
     * Created lazily and reused, so requests from execute and from the foreground listener report
     * to the same callback.
     */
    private var permissionListener: PermissionManager.PermissionCallback? = null

    override fun execute() {
        // the callback is created once per task instance
        if (permissionListener == null)
        {
            permissionListener = object : PermissionManager.PermissionCallback {
                override fun onOpenSettings() {
                    MobiLog.getLog().log("PermissionsCheck", EventConstants.LogLevel.DEBUG, "Permission Check Interrupted! Register to AppLifecycle events!")
                    // Registration is the only way the task resumes after the user leaves for the
                    // settings screen.
                    AppManager.appLifecycle.addListener(foregroundListener)
                }

                override fun onSuccess() {
                    taskComplete()
                }
            }
        }
        permissionManager.requestPermissions(AppManager.getCurrentActivity(), permissionListener).subscribe()
    }

    /**
     * Blocks the rest of the sequencer until the critical permissions are granted.
     * Always complete before Marshmallow.
     */
    override fun isCompleted(): Boolean {
        // Before Marshmallow this reports completed regardless of permissions; from Marshmallow on
        // it depends on the critical permissions being granted.
        return !AppUtils.isMarshmallowOrLater() || permissionManager.checkCriticalPermissions()
    }

    private val foregroundListener = object : LifecycleListener {
        override fun onForeground(gained: Boolean, promoted: Boolean) {
            // Removed first, so each registration handles one foreground event; a later settings
            // trip adds it again through onOpenSettings.
            AppManager.appLifecycle.removeListener(this)
            if (AppUtils.isMarshmallowOrLater() && !permissionManager.checkCriticalPermissions()) {
                MobiLog.getLog().log("PermissionsCheck", EventConstants.LogLevel.DEBUG, "App Foreground - Delaying permission request for 300 ms to avoid empty/no Activity issue!")
                // Any earlier timer is cancelled, so at most one delayed request is outstanding.
                delayedRequest?.unsubscribe()
                delayedRequest = rx.Observable.timer(300, TimeUnit.MILLISECONDS)
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe { MobiLog.getLog().log("PermissionsCheck", EventConstants.LogLevel.DEBUG, "permission check subscription triggered")
                            permissionManager.requestPermissions(AppManager.getCurrentActivity(), permissionListener).subscribe()

                            // the delayed request has fired, so unsubscribe it
                            delayedRequest?.unsubscribe()
                        }
            } else {
                // Permissions are now granted, so don't-ask-again mode is reset before completing.
                PreferenceStore.getInstance().setDontAskAgainPermissionMode(false)
                taskComplete()
            }
        }

        override fun onBackground(lost: Boolean) {    // intentionally blank/no-op
        }
    }

    /**
     * Unregister the foreground listener when the task is done
     */
    override fun onFinished() {
        // Covers the case where the task ends while still waiting for the app to come back to the
        // foreground.
        AppManager.appLifecycle.removeListener(foregroundListener)
        delayedRequest?.unsubscribe()
        delayedRequest = null
    }

}
