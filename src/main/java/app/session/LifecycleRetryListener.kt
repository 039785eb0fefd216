/*
 * Answers an error alert's retry choice by restarting the lifecycle start sequence on the current
 * activity, doing nothing when there is none; cancelling closes the app.
 */
package app.session

import app.content.AppUtils
import app.error.ErrorAlert.RetryListener

import com.symerex.client.connect.core.lifecycle.AppLifecycle

class LifecycleRetryListener(private val lifecycle: AppLifecycle) : RetryListener {
    override fun onRetry() {
        val activity = lifecycle.currentActivity
        if (activity != null) {
            lifecycle.startSequence(activity)
        }
    }

    override fun onCancel() {
        AppUtils.closeApp()
    }
}
