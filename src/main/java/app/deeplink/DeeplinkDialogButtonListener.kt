/*
 * Handles a dialog button click. If nothing is playing, it returns the UI to its first fragment,
 * hides the UI and starts initial playback. The same happens for every button index, and nothing
 * happens while playback is active.
 */
package app.deeplink

import app.alert.BaseAlert
import app.animation.UiFlowNavigator
import app.channel.switching.PlaybackHelper
import com.symerex.client.connect.tv.deeplink.TVDeeplinkActionHandler

class DeeplinkDialogButtonListener(private val nextCallback: TVDeeplinkActionHandler) : BaseAlert.ButtonClickListener {

    override fun onDialogButtonClicked(button: Int) {
        if (!nextCallback.isPlaying) {
            (nextCallback.uiFragmentInterface as UiFlowNavigator).popToFirstFragment(true)
            (nextCallback.uiFragmentInterface as UiFlowNavigator).hideUI()
            PlaybackHelper(this@DeeplinkDialogButtonListener.nextCallback.uiFragmentInterface, this@DeeplinkDialogButtonListener.nextCallback.uiActionHandler).startInitialPlayback(true)
        }
    }
}
