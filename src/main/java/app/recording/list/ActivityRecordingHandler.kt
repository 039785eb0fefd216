/*
 * Record-action handler bound to an activity. Its constructor installs a RecordingActionsPresenter
 * as the presenter. After each delegated record action it may also navigate back when the host is
 * a playback screen.
 */
package app.recording.list

import android.app.Activity
import app.recordings.manage.BoolIntListener
import app.recordings.manage.Presenter
import app.recordings.manage.RecordingActionHandler
import app.ui.details2.BasePlaybackActivity
import com.symerex.client.connect.core.datasources.ContentData

class ActivityRecordingHandler(
        private val activity: Activity,
        recordingUIDelegate: Presenter) : RecordingActionHandler() {

    init {
        mPresenter = RecordingActionsPresenter(activity, recordingUIDelegate)
    }

    override fun delegateRecordAction(contentData: ContentData, listener: BoolIntListener?) {
        super.delegateRecordAction(contentData, listener)
        // This is checked after the super call, so it sees the status value the base handling has
        // just left behind.
        if (mRecordingStatus == 4) {
            if (activity is BasePlaybackActivity) {
                activity.onBackPressed()
            }
        }
    }
}
