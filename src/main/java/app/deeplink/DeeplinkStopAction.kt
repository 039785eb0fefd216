/*
 * Stops playback through the playback info overlay when it is the current UI fragment. With any
 * other fragment the action does nothing.
 */
package app.deeplink

import app.animation.UiFlowNavigator
import app.channel.switching.PlaybackInfoOverlayFragment
import com.symerex.client.connect.tv.deeplink.TVDeeplinkActionHandler
import rx.functions.Action0

class DeeplinkStopAction(private val nextCallback: TVDeeplinkActionHandler) : Action0 {

    override fun call() {
        val fragment = (nextCallback.uiFragmentInterface as UiFlowNavigator).uiFragment
        if (fragment is PlaybackInfoOverlayFragment) {
            fragment.stopPlayback()
        }
    }
}
