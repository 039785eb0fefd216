/*
 * Presents content as card grid items: it inflates a card layout into a CardViewHolder, sets the
 * title and accessibility description, then hands thumbnail, details, labels and impression
 * tracking to a CardImageBinder. The holder exposes its title as the subtitle view and its
 * thumbnail as both poster and container, which is how the card binder finds them.
 */
package app.ui.module.grid

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.content.model.ChainedProcessor
import app.module.child.BasePresenter
import app.ui.featured.cell.CardImageBinder
import com.symerex.client.connect.core.datasources.ContentData
import com.quadro.tv.platform.R
import ui.module.tile.TileViewHolder

open class CardGridItemBinder : BasePresenter<ContentData, CardGridItemBinder.CardViewHolder>() {

    /**
     * One binder instance serves every item this presenter binds.
     */
    private val cardBinder = CardImageBinder<CardViewHolder>()

    override fun createViewHolder(parent: ViewGroup): CardViewHolder {
        // The view is inflated with attachToRoot false because RecyclerView attaches it itself.
        return CardViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.module_card_grid_item, parent, false))
    }

    override fun getSpanCount(): Int {
        return R.integer.module_item_card_spancount
    }

    override fun bindViewHolder(data: ContentData, itemVH: CardViewHolder, activity: Activity, decorators: ChainedProcessor?) {
        val title = data.title
        // Empty titles are skipped, so neither the text nor the description is set for them.
        if (title.length > 0) {
            itemVH.root.contentDescription = data.title
            itemVH.titleText.text = data.title
        }
        cardBinder.bindCell(data, itemVH, activity, decorators)
    }

    class CardViewHolder internal constructor(view: View) : TileViewHolder(view) {
        val root: View
        var thumbnail: ImageView
        var titleText: TextView

        init {
            root = view.findViewById(R.id.root)
            thumbnail = view.findViewById(R.id.cell_thumb)
            titleText = view.findViewById(R.id.cell_txt_title)
        }

        override fun getSubtitleView(): TextView
            = titleText

        override fun getPosterView(): ImageView?
            = thumbnail

        override fun getContainer(): View
            = thumbnail
    }

}
