/*
 * Holds the views of a logo grid cell for tile binding: the thumbnail serves as both poster and
 * container, and the primary metadata text serves as the year view; each may be null if the layout
 * lacks its id.
 */
package app.ui.module.grid

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.quadro.tv.platform.R
import ui.module.tile.TileViewHolder

class LogoViewHolder internal constructor(view: View) : TileViewHolder(view) {

    val root: View?
    val thumbnail: ImageView?
    val metadataText: TextView?

    override fun getYearView(): TextView?
        = metadataText

    override fun getPosterView(): ImageView?
        = thumbnail

    override fun getContainer(): View?
        = thumbnail

    init {

        //Prefer the horizontal logo parent when the layout has one, else use the root
        root = view.findViewById(R.id.logo_horizontal_parent) ?: view.findViewById(R.id.root)
        thumbnail = view.findViewById(R.id.cell_thumb)
        metadataText = view.findViewById(R.id.primary_metadata)
    }
}
