package app.deeplink

import app.animation.UiFlowNavigator
import app.channel.switching.PlaybackInfoOverlayFragment
import app.track.model.StringUtils
import com.symerex.client.connect.tv.deeplink.TVDeeplinkActionHandler
import rx.functions.Action0

/**
 * Seeks one step (1000 progress units) in mDirection, -1 backward and 1 forward. Used when a seek
 * command carries no duration.
 */
class DeeplinkSeekStepAction(private val nextCallback: TVDeeplinkActionHandler, private val mDirection: Int) : Action0 {

    override fun call() {
        val fragment = (nextCallback.uiFragmentInterface as UiFlowNavigator).uiFragment
        // Any other fragment type makes this action a no-op.
        if (fragment is PlaybackInfoOverlayFragment) {
            fragment.prepareForSeek()
            fragment.requestOverlayFocus()
            if (fragment.isSeekAllowed() && fragment.canSeekInDirection(mDirection)) {
                fragment.setSeekBarProgress(StringUtils.clamp(mDirection * 1000 + fragment.seekBar.progress,
                        fragment.seekBar.startRange, fragment.seekBar.endRange).toInt())
            }
        }
    }
}
