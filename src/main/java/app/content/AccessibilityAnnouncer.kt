/*
 * Sends spoken accessibility announcements through the system AccessibilityManager, either at once
 * on the calling thread or later on the main thread. Every public check and every send first
 * consults a kill switch read from a debug system property, so setting that property to DISABLE,
 * in any case, silences announcements and reports accessibility as off.
 */
package app.content

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import app.content.AppUtils as FeatureFlags

class AccessibilityAnnouncer(context: Context) {
    @JvmField val accessibilityManager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
    val handler = Handler(Looper.getMainLooper())
    /**
     * Read once at construction, so changing the property later has no effect on an existing
     * instance.
     */
    private val disabled = "DISABLE".equals(FeatureFlags.getSystemProperty("debug.symerex.accessibility"), ignoreCase = true)

    fun isAccessibilityActive() = !disabled && accessibilityManager.isEnabled

    fun isEnabled() = isAccessibilityActive()

    fun isAccessibilityEnabled() = isAccessibilityActive()

    /**
     * True while a touch-exploration service (TalkBack) is on and not disabled by the debug property.
     */
    fun isTalkbackEnabled() = !disabled && accessibilityManager.isTouchExplorationEnabled

    private fun sendEvent(text: String) {
        val event = AccessibilityEvent.obtain()
        event.eventType = AccessibilityEvent.TYPE_ANNOUNCEMENT
        event.getText().add(text)
        accessibilityManager.sendAccessibilityEvent(event)
    }

    fun announce(text: String) {
        if (isAccessibilityActive()) {
            sendEvent(text)
        }
    }

    fun announceDelayed(text: String, delayMillis: Long) {
        if (isAccessibilityActive()) {
            // The active check runs when the send is posted, not when the delayed send fires.
            handler.postDelayed({ sendEvent(text) }, delayMillis)
        }
    }

}
