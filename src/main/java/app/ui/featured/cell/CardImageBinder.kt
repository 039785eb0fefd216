/*
 * Binds a featured card cell: it loads the poster thumbnail at card size, then binds details,
 * metadata labels and an impression record through the base presenter.
 */
package app.ui.featured.cell

import android.app.Activity
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.content.CaptionLinesListener
import app.content.ImageLoader
import app.content.model.ChainedProcessor
import app.content.util.ContentUtils
import app.ui.featured.FeaturedCellView
import com.symerex.client.connect.core.datasources.ContentData
import com.quadro.tv.platform.R

/**
 * Card thumbnail + title + metadata binder.
 */
class CardImageBinder<T> : BaseCellPresenter<T>() where T : RecyclerView.ViewHolder, T : FeaturedCellView {

    override fun bindCell(content: ContentData?, view: T, activity: Activity?, decorators: ChainedProcessor?) {
        val cell = view as FeaturedCellView
        val thumbnailView = cell.posterView
        // Cells without a poster view skip the image but still get details, labels and impression
        // tracking.
        if (thumbnailView != null) {
            val loader = ImageLoader(thumbnailView)
            loader.setContent(content)
            loader.setSizeRes(R.integer.card_width, R.integer.card_height)
            loader.controllerListener = CaptionLinesListener(cell.subtitleView, false)
            loader.load()
        }

        bindDetails(content, view, activity, decorators)

        // FeaturedCellView extends TextCellView, so this cast always holds.
        ContentUtils.bindMetadataLabels(content, view as TextCellView)
        // The impression is recorded on every bind, even when content is null.
        trackImpression(content)
    }

    /**
     * bindCell above loads the thumbnail itself, so this hook stays empty.
     */
    override fun loadImage(content: ContentData, poster: ImageView) {
        //Not used in this template.
    }
}
