/*
 * Ties an overlay to a view's attachment. Attaching asks the CardImageLoader to show the overlay
 * for the channel in the container. Detaching hides it and removes this listener, so a later
 * reattach shows nothing.
 */
package app.epg.loader

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import d.a.a.a.b.epg.ChannelItem
import app.channel.switching.CardImageLoader

internal class OverlayAttachListener(private val controller: CardImageLoader,
                                                private val activity: Activity, private val container: ViewGroup, private val state: ChannelItem) : View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(v: View) {
        controller.showOverlay(activity, container, state)
    }

    override fun onViewDetachedFromWindow(v: View) {
        // Hide the overlay and stop listening once the view leaves the window.
        controller.hideOverlay(container)
        v.removeOnAttachStateChangeListener(this)
    }
}
