/*
 * Asks the playback info overlay to update its record button for the given content, and hides the
 * UI when the listener reports true. If the current UI fragment is any other kind, the action does
 * nothing.
 */
package app.deeplink

import app.animation.UiFlowNavigator
import app.channel.switching.PlaybackInfoOverlayFragment
import app.recordings.manage.BoolIntListener
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.tv.deeplink.TVDeeplinkActionHandler
import rx.functions.Action0

class DeeplinkRecordAction(private val mRecordOwner: TVDeeplinkActionHandler, private val mContentData: ContentData) : Action0 {

    override fun call() {
        val fragment = (mRecordOwner.uiFragmentInterface as UiFlowNavigator).uiFragment
        if (fragment is PlaybackInfoOverlayFragment) {
            fragment.updateRecordButton(mContentData, object : BoolIntListener {
                override fun onChanged(flag: Boolean, previousId: Int) {
                    // A false flag leaves the UI visible, and previousId is ignored.
                    if (flag) {
                        (mRecordOwner.uiFragmentInterface as UiFlowNavigator).hideUI()
                    }
                }
            })
        }
    }
}
