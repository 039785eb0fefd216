/*
 * Exposes a panel's info image loader and root view group.
 */
package app.channel.switching

import android.view.ViewGroup

interface ProgramInfoView {
    val infoPanel: CardImageLoader
    val rootView: ViewGroup
}
