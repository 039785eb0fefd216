package com.symerex.client.connect.mobile.recordings

import androidx.fragment.app.DialogFragment
import app.recordings.manage.Presenter
import app.ui.details2.BaseDetailActivity
import rx.functions.Action0

/**
 * Shows the progress of recording requests on a details activity, and the recording dialogs over it.
 */
class DetailActivityRecordingDelegate(private val activity: BaseDetailActivity) : Presenter {

    override fun setListener(event: DialogFragment) {
        event.show(activity.supportFragmentManager, "dialog_fragment")
    }

    override fun showProgress() = activity.showLoading(true)

    override fun hideProgress() = activity.showLoading(false)

    override fun showBlockingProgress() {
        // 8 == WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, as in BaseDetailsFragment.
        activity.window.setFlags(8, 8)
        activity.showLoading(true)
    }

    override fun hideBlockingProgress() {
        activity.window.clearFlags(8)
        activity.showLoading(false)
    }

    /** The user is signed in on this screen, so the action runs at once. */
    override fun setCallback(action: Action0) = action.call()
}
