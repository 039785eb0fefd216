package app.input.keys

import android.view.KeyEvent

/** Maps the F1, F2, assist and last-channel keys to logical navigation codes. */
class KeyCodeMapper : KeyNavigator() {

  override fun mapKeyCode(keyCode: Int, event: KeyEvent): Int {
    return when (event.keyCode) {
      KeyEvent.KEYCODE_F1 -> OPEN_SHOWS_SHORTCUT
      KeyEvent.KEYCODE_F2 -> OPEN_MOVIES_SHORTCUT
      KeyEvent.KEYCODE_ASSIST -> OPEN_SEARCH_SHORTCUT
      KeyEvent.KEYCODE_LAST_CHANNEL -> OPEN_HISTORY_SHORTCUT
      else -> NO_MATCH_CODE
    }
  }
}
