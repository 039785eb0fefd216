package app.input.keys

import android.view.KeyEvent
import app.analytics.RemoteLogHub
import app.tv.mainmenu.BaseFragment
import app.tv.mainmenu.UiFragmentInterface
import com.symerex.client.connect.core.flow.FlowAction
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import com.symerex.client.connect.core.recording.QuotaType
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.tv.deeplink.TVDeeplinkActionHandler
import androidx.fragment.app.FragmentManager
import java.util.Collections

/**
 * Handles key event mapping and dispatch to the appropriate logical navigation actions. Can be
 * extended to support platform-specific or device-specific keycodes.
 */
open class KeyNavigator {

  @JvmField var handler: ActionHandler? = null

  fun setActionHandler(actionHandler: ActionHandler) {
    handler = actionHandler
  }

  /** Entry point for physical key interpretation. */
  fun dispatchKeyEvent(keyCode: Int, event: KeyEvent): Boolean {
    val handler = this.handler ?: return false

    val baseKeyCode = event.keyCode

    when (baseKeyCode) {
      KeyEvent.KEYCODE_0,
      KeyEvent.KEYCODE_1,
      KeyEvent.KEYCODE_2,
      KeyEvent.KEYCODE_3,
      KeyEvent.KEYCODE_4,
      KeyEvent.KEYCODE_5,
      KeyEvent.KEYCODE_6,
      KeyEvent.KEYCODE_7,
      KeyEvent.KEYCODE_8,
      KeyEvent.KEYCODE_9 -> return handler.onNumberKey(keyCode - KeyEvent.KEYCODE_0)
      KeyEvent.KEYCODE_NUMPAD_0,
      KeyEvent.KEYCODE_NUMPAD_1,
      KeyEvent.KEYCODE_NUMPAD_2,
      KeyEvent.KEYCODE_NUMPAD_3,
      KeyEvent.KEYCODE_NUMPAD_4,
      KeyEvent.KEYCODE_NUMPAD_5,
      KeyEvent.KEYCODE_NUMPAD_6,
      KeyEvent.KEYCODE_NUMPAD_7,
      KeyEvent.KEYCODE_NUMPAD_8,
      KeyEvent.KEYCODE_NUMPAD_9 -> return handler.onNumberKey(keyCode - KeyEvent.KEYCODE_NUMPAD_0)
      KeyEvent.KEYCODE_DPAD_CENTER ->
          return (handler as RemoteNavigationHandler).submitChannelNumber()
      KeyEvent.KEYCODE_GUIDE -> return handler.onMenuKey()
      KeyEvent.KEYCODE_MENU -> return (handler as RemoteNavigationHandler).openMenu()
      KeyEvent.KEYCODE_TV -> {
        (handler as RemoteNavigationHandler).togglePlayback()
        return true
      }
      KeyEvent.KEYCODE_INFO -> return (handler as RemoteNavigationHandler).showInfo()
      KeyEvent.KEYCODE_SEARCH -> {
        (handler as RemoteNavigationHandler).openSearch()
        return true
      }
      KeyEvent.KEYCODE_DVR -> {
        val navigationHandler = handler as RemoteNavigationHandler
        // Recordings are not reachable when the account has no DVR quota
        if (RecordingManager.quotaType == QuotaType.ZERO) {
          RemoteLogHub.getInstance()
              .log("", LogLevel.DEBUG, "DVR is disabled. Button click ignored.")
          return false
        }
        RemoteLogHub.getInstance().log("", LogLevel.DEBUG, "Opening recordings screen")
        navigationHandler.playerHost.dismissOverlays(true)
        val target = BaseFragment.createFragmentForCategory("profile")
        val controller: UiFragmentInterface = navigationHandler.playerHost
        controller.showFragment(target, false)
        val fragmentManager = controller.fragmentManager as FragmentManager
        fragmentManager.executePendingTransactions()
        navigationHandler.playerHost.hideMenu()
        return true
      }
    }

    val movement = mapKeyCode(keyCode, event)
    if (movement != NO_MATCH_CODE) {
      return when (movement) {
        SECONDARY_ACTION -> handler.onNextAction()
        INFO_ACTION -> (handler as RemoteNavigationHandler).showInfo()
        PRIMARY_ACTION -> handler.onPrimaryAction()
        MENU_ACTION -> (handler as RemoteNavigationHandler).openMenu()
        OPEN_MENU_SHORT_PRESS -> handler.onMenuKey()
        OPEN_SHOWS_SHORTCUT -> {
          val navigationHandler = handler as RemoteNavigationHandler
          RemoteLogHub.getInstance().log("", LogLevel.DEBUG, "Opening shows screen")
          navigationHandler.playerHost.dismissOverlays(true)
          val target = BaseFragment.createFragmentForCategory("tv_all")
          val controller: UiFragmentInterface = navigationHandler.playerHost
          controller.showFragment(target, false)
          val fragmentManager = controller.fragmentManager as FragmentManager
          fragmentManager.executePendingTransactions()
          navigationHandler.playerHost.hideMenu()
          true
        }
        OPEN_MOVIES_SHORTCUT -> {
          val navigationHandler = handler as RemoteNavigationHandler
          RemoteLogHub.getInstance().log("", LogLevel.DEBUG, "Opening movies screen")
          navigationHandler.playerHost.dismissOverlays(true)
          val target = BaseFragment.createFragmentForCategory("movies_all")
          val controller: UiFragmentInterface = navigationHandler.playerHost
          controller.showFragment(target, false)
          val fragmentManager = controller.fragmentManager as FragmentManager
          fragmentManager.executePendingTransactions()
          navigationHandler.playerHost.hideMenu()
          true
        }
        PLAY_PAUSE_KEY -> {
          (handler as RemoteNavigationHandler).togglePlayback()
          true
        }
        OPEN_SEARCH_SHORTCUT -> {
          (handler as RemoteNavigationHandler).openSearch()
          true
        }
        OPEN_HISTORY_SHORTCUT -> {
          val navigationHandler = handler as RemoteNavigationHandler
          val action = FlowAction("/navigate", Collections.singletonList("recents"), null)
          TVDeeplinkActionHandler.dispatchToFragment(navigationHandler.playerHost, action)
        }
        else -> false
      }
    }

    return false
  }

  /** Handles the D-pad center key for channel number submit. */
  fun handleSelectKey(event: KeyEvent): Boolean {
    val handler = this.handler
    return if (handler != null && event.keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
      (handler as RemoteNavigationHandler).submitChannelNumber()
    } else false
  }

  /**
   * Subclasses override this to map special device-specific keys to a logical navigation code.
   * The base implementation has no mapping.
   *
   * @param keyCode The key code
   */
  open fun mapKeyCode(keyCode: Int, event: KeyEvent): Int {
    throw NullPointerException()
  }

  companion object {

    /** An internal logical keycode for the primary action. */
    const val PRIMARY_ACTION: Int = 3

    /** An internal logical keycode for the secondary action. */
    const val SECONDARY_ACTION: Int = 1

    /** An internal logical keycode for the info action. */
    const val INFO_ACTION: Int = 2

    /** An internal logical keycode for the menu action. */
    const val MENU_ACTION: Int = 4

    /** An internal logical keycode for the short press of the menu key. */
    const val OPEN_MENU_SHORT_PRESS: Int = 5

    /** An internal logical keycode for the tap on play/pause key. */
    const val PLAY_PAUSE_KEY: Int = 8

    /** An internal logical keycode for the tap on search key. */
    const val OPEN_SEARCH_SHORTCUT: Int = 9

    /** An internal logical keycode for opening movies list. */
    const val OPEN_MOVIES_SHORTCUT: Int = 7

    /** An internal logical keycode for opening shows list. */
    const val OPEN_SHOWS_SHORTCUT: Int = 6

    const val NO_MATCH_CODE: Int = -1

    const val OPEN_HISTORY_SHORTCUT: Int = 10
  }
}
