/*
 * Shows content artwork in image views, with each bind method looking up one image kind and
 * loading it at the poster size read from integer resources. Every method reports whether it
 * loaded anything; on false the view's visibility is left untouched, so the caller decides whether
 * to hide it.
 */
package app.episodes.view

import android.content.Context
import android.view.View
import android.widget.ImageView
import app.base.IntegerResources
import app.content.EdgeFadePostprocessor
import app.content.ImageLoader
import app.content.util.ContentUtils
import app.track.model.StringUtils
import com.symerex.client.connect.core.datasources.ContentData

internal class ArtworkLoader(context: Context) {
    /**
     * Despite their names, these two fields hold the poster width and height read in init, and
     * every load uses them as the target size.
     */
    private val bindWallpaper: Int
    private val bindImage: Int
    private val aspectRatio = EdgeFadePostprocessor(0, 375)
    fun bindWallpaper(imageView: ImageView, contentData: ContentData): Boolean {
        val poster = ContentUtils.getImageFor("wallpaper", contentData)
        if (poster != null) {
            imageView.visibility = View.VISIBLE
            val loader = ImageLoader(imageView)
            loader.setImageData(poster)
                .setImageSize(bindWallpaper, bindImage)
                .setPostprocessor(aspectRatio)
                .load()
            return true
        }
        return false
    }

    fun bindImage(imageView: ImageView, contentData: ContentData): Boolean {
        val sponsorImage = ContentUtils.getImageFor("poster", contentData)
        if (sponsorImage != null) {
            imageView.visibility = View.VISIBLE
            val loader = ImageLoader(imageView)
            loader.setImageData(sponsorImage)
                .setImageSize(bindWallpaper, bindImage)
                .load()
            return true
        }
        return false
    }

    /**
     * Gated on a non-empty description rather than on an image, and loads from the whole content
     * object instead of a named image kind.
     */
    fun bindBackdrop(imageView: ImageView, contentData: ContentData): Boolean {
        if (StringUtils.isNotNullOrEmpty(contentData.description)) {
            imageView.visibility = View.VISIBLE
            val loader = ImageLoader(imageView)
            loader.setContent(contentData)
                .setImageSize(bindWallpaper, bindImage)
                .setPostprocessor(aspectRatio)
                .load()
            return true
        }
        return false
    }

    init {
        val resources = context.resources
        bindWallpaper = resources.getInteger(IntegerResources.poster_image_width)
        bindImage = resources.getInteger(IntegerResources.poster_image_height)
    }
}
