/*
 * Timer callback that ignores the tick value. It records the quick channel change info as shown in
 * the session attributes, then removes the helper overlay through the fragment's manager.
 */
package app.ui.helper

import app.session.SessionManager
import rx.functions.Action1

internal class ChannelInfoShownAction(private val fragment: QuickChannelInfoFragment) : Action1<Long?> {
    override fun call(aLong: Long?) {
        val sessionManager = SessionManager.getInstance()
        sessionManager.attributes.put("quickChannelChangeInfoShown", true)
        HelperOverlayUtils.removeHelperOverlay(fragment.fragmentManager)
    }
}
