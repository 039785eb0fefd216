/*
 * Moves the playback overlay's seek bar by a signed number of steps. The overlay is first prepared
 * for seeking and focused. If seeking is allowed in that direction, the seek bar progress is
 * shifted by direction × steps × 1000.
 */
package app.deeplink

import app.animation.UiFlowNavigator
import app.channel.switching.PlaybackInfoOverlayFragment
import app.track.model.StringUtils
import com.symerex.client.connect.tv.deeplink.TVDeeplinkActionHandler
import rx.functions.Action0

class DeeplinkSeekRelativeAction(private val nextCallback: TVDeeplinkActionHandler, private val mDirection: Int, private val mSteps: Int) : Action0 {

    override fun call() {
        val fragment = (nextCallback.uiFragmentInterface as UiFlowNavigator).uiFragment
        if (fragment is PlaybackInfoOverlayFragment) {
            fragment.prepareForSeek()
            fragment.requestOverlayFocus()
            fragment.requestOverlayFocus()
            // seek relative to the current progress, kept within the seek bar's range
            if (fragment.isSeekAllowed() && fragment.canSeekInDirection(mDirection)) {
                // Example: with direction -1 and 5 steps at progress 12000, the new progress is
                // 7000. A result below startRange becomes startRange.
                fragment.setSeekBarProgress(StringUtils.clamp(mDirection * mSteps * 1000 + fragment.seekBar.progress,
                        fragment.seekBar.startRange, fragment.seekBar.endRange).toInt())
            }
        }
    }
}
