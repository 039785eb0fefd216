/*
 * Simulates one center-button press by routing a DPAD_CENTER down event and then an up event
 * through the handler's UI action handler, which must be a TvControllerFragment.
 */
package app.deeplink

import android.view.KeyEvent
import app.animation.TvControllerFragment
import com.symerex.client.connect.tv.deeplink.TVDeeplinkActionHandler
import rx.functions.Action0

class DeeplinkCenterKeyAction(private val handler: TVDeeplinkActionHandler?) : Action0 {

    override fun call() {
        (handler!!.uiActionHandler as TvControllerFragment).routeKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER))
        (handler.uiActionHandler as TvControllerFragment).routeKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER))
    }
}
