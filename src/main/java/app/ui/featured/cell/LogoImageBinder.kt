/*
 * Overrides only loadImage, which loads the content's image into the given poster view at logo
 * width and height; the rest of binding comes from BaseCellPresenter.
 */
package app.ui.featured.cell

import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.content.ImageLoader
import app.ui.featured.FeaturedCellView
import com.symerex.client.connect.core.datasources.ContentData
import com.quadro.tv.platform.R

/**
 * Logo image binder.
 */
class LogoImageBinder<T> : BaseCellPresenter<T>() where T : RecyclerView.ViewHolder, T : FeaturedCellView {

    override fun loadImage(content: ContentData, poster: ImageView) {
        val loader = ImageLoader(poster)
        loader.setContent(content)
        loader.setSizeRes(R.integer.logo_width, R.integer.logo_height)
        loader.load()
    }
}
