package d.a.a.a.b.cheat

import android.app.Activity
import android.view.KeyEvent

/**
 * Key sequence: left, right, up, up, down, down
 */
internal class LeftRightSequence(activity: Activity) : KeySequence(
    listOf(
        KeyEvent.KEYCODE_DPAD_LEFT,
        KeyEvent.KEYCODE_DPAD_RIGHT,
        KeyEvent.KEYCODE_DPAD_UP,
        KeyEvent.KEYCODE_DPAD_UP,
        KeyEvent.KEYCODE_DPAD_DOWN,
        KeyEvent.KEYCODE_DPAD_DOWN
    )
)
