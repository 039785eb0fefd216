package app.base

import android.content.Intent
import android.view.KeyEvent
import androidx.fragment.app.Fragment
import app.alert.BaseAlert

/**
 * Base for fragments with hooks for setup, visibility, intents, keys and alerts. Every default
 * does nothing or returns false, so a subclass overrides only the hooks it reacts to.
 */
open class BaseFragment : Fragment() {
    /**
     * Perform initial setup of the Fragment.
     */
    open fun onSetup() {}

    /**
     * Return true if this Fragment wishes to be handling back button behavior
     * (pressing back).
     *
     * @return true if the Fragment wishes to handle back behavior
     */
    open fun isHandlingBack(): Boolean {
        // False by default, so back presses are not claimed unless a subclass opts in.
        return false
    }

    /**
     * True if the Fragment handles the search key itself; false by default.
     */
    open val isHandlingSearch: Boolean = false

    /**
     * Called when the Fragment has been made visible to the user
     */
    open fun onVisible() {}

    /**
     * Called when the Fragment has been made hidden to the user
     */
    open fun onHidden() {}

    /**
     * Called with an Intent meant for this Fragment
     *
     * @param intent the Intent to handle
     */
    open fun handleIntent(intent: Intent) {}

    /**
     * Called when the activity receives a key event from the system
     *
     * @param event the event of a key having been pressed
     * @return true if the event was handled here, false for the event to be
     * propagated
     */
    open fun handleKeyEvent(event: KeyEvent): Boolean {
        return false
    }

    /**
     * Called when the activity receives a key code event from the system
     *
     * @param keyCode  the actual key code that was pressed
     * @param event the event of the key having been pressed
     * @return true if the event was handled here, false for the event to be
     * propagated
     */
    open fun handleKeyCode(keyCode: Int, event: KeyEvent): Boolean {
        return false
    }

    /**
     * Called when the activity receives a key code event from the system
     *
     * @param keyCode  the actual key code that was pressed
     * @param event the event of the key having been pressed
     * @return true if the event was handled here, false for the event to be
     * propagated
     */
    open fun handleKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return false
    }

    /**
     * Called when the activity receives a key long press event from the system
     *
     * @param keyCode  the actual key code that was pressed
     * @param event the event of the key having been pressed
     * @return true if the event was handled here, false for the event to be
     * propagated
     */
    open fun handleKeyLongPress(keyCode: Int, event: KeyEvent): Boolean {
        return false
    }

    /**
     * Called when an alert has been received
     *
     * @param alert the alert that has been received.
     * @return false if we did *not* handle this alert (and want others to), true otherwise.
     */
    open fun handleAlert(alert: BaseAlert): Boolean {
        return false
    }
}
