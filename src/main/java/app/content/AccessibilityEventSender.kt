/*
 * Runnable that makes its view emit a view-focused accessibility event each time it is run.
 */
package app.content

import android.view.View
import android.view.accessibility.AccessibilityEvent

class AccessibilityEventSender(private val view: View) : Runnable {

    override fun run() {
        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
    }

}
