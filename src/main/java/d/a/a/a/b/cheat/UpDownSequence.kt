package d.a.a.a.b.cheat

import android.view.KeyEvent

/**
 * Key sequence: up, up, down, down, right, left
 */
internal class UpDownSequence : KeySequence(
    listOf(
        KeyEvent.KEYCODE_DPAD_UP,
        KeyEvent.KEYCODE_DPAD_UP,
        KeyEvent.KEYCODE_DPAD_DOWN,
        KeyEvent.KEYCODE_DPAD_DOWN,
        KeyEvent.KEYCODE_DPAD_RIGHT,
        KeyEvent.KEYCODE_DPAD_LEFT
    )
)
