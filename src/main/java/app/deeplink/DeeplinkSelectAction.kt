package app.deeplink

import app.animation.UiFlowNavigator
import app.channel.switching.PlaybackInfoOverlayFragment
import com.symerex.client.connect.tv.deeplink.TVDeeplinkActionHandler
import rx.functions.Action0

class DeeplinkSelectAction(private val nextCallback: TVDeeplinkActionHandler) : Action0 {

    override fun call() {
        // The cast throws ClassCastException if uiFragmentInterface is not a UiFlowNavigator.
        val fragment = (nextCallback.uiFragmentInterface as UiFlowNavigator).uiFragment
        // Any other fragment type makes this action a no-op.
        if (fragment is PlaybackInfoOverlayFragment) {
            fragment.prepareForSeek()
            fragment.requestOverlayFocus()
            // Select commits the seek position and closes the overlay, as a DPAD_CENTER press does.
            fragment.stopPlayback()
        }
    }
}
