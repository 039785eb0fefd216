package d.a.a.a.b.cheat

import android.app.Activity
import android.view.KeyEvent
import android.view.ViewGroup
import com.symerex.client.connect.core.trickery.DebugOverlay

/**
 * Creating an instance constructs one left-right and one up-down key sequence for the activity.
 * The left-right sequence shows the [DebugOverlay] over the activity; the up-down one hides it.
 */
class CheatCodeRegistrar(val activity: Activity) {
    private val sequences = listOf<KeySequence>(LeftRightSequence(activity), UpDownSequence())
    private var overlay: DebugOverlay? = null

    fun onKeyEvent(event: KeyEvent) {
        if (event.action != KeyEvent.ACTION_DOWN) {
            return
        }
        for (sequence in sequences) {
            if (!sequence.onKey(event.keyCode, event.eventTime)) {
                continue
            }
            if (sequence is LeftRightSequence && overlay == null) {
                overlay = DebugOverlay(activity)
                activity.addContentView(overlay, ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            } else if (sequence is UpDownSequence) {
                overlay?.let { (it.parent as? ViewGroup)?.removeView(it) }
                overlay = null
            }
        }
    }
}
