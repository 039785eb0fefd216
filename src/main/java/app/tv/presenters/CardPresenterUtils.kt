/*
 * Works out card text and poster images from ContentData. The label and title rules depend on
 * which ids the item's skuIds list contains. bindPoster sizes the card and sets the scale type and
 * placeholder on the Drawee hierarchy. It then either clears the image, leaving only the
 * placeholder, or starts an ImageLoader with the first image source it finds.
 */
package app.tv.presenters

import android.net.Uri
import app.animation.DimenIds
import app.animation.DimenIds2
import app.animation.DrawableIds
import app.content.ImageLoader
import app.data.tokens.TemplateRenderer
import app.track.model.StringUtils
import com.facebook.drawee.controller.ControllerListener
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.tv.presenters.DraweeCardView
import com.symerex.client.rest.data.ImageData

internal class CardPresenterUtils {
    data class CardInfo @JvmOverloads constructor(
        @JvmField var title: String? = "",
        @JvmField var contentTypeLabel: String? = "",
        @JvmField var airTime: String? = "",
        @JvmField var imagePlaceHolderInfo: String? = ""
    )

    fun getContentTypeLabel(contentData: ContentData): String {
        val skuId = contentData.skuIds
        if (null != skuId) {
            when {
                // Movies are checked first, so an item whose skuIds contain both "movies" and "tv"
                // gets the region, not the episode line. With null skuIds, or none of the listed
                // ids, the label is empty.
                skuId.contains("movies") -> {
                    contentData.region?.let { return contentData.region }
                    return ""
                }
                // `or` does not short-circuit, so all three contains checks run. The label comes
                // from a template that puts the season-and-episode token before the title.
                skuId.contains("sports") or skuId.contains("news") or skuId.contains("tv") -> {
                    return TemplateRenderer.render(contentData, "{season_and_episode} - {title}")
                }
            }
        }
        return ""
    }

    /**
     * For sports, news or tv items, a non-empty subtitle replaces the title. Every other item,
     * including one with null skuIds, gets data.title unchanged.
     */
    fun getTitle(data: ContentData): String {
        val skuId: List<String>? = data.skuIds
            if (skuId != null &&
                            (skuId.contains("sports") ||
                               skuId.contains("news") ||
                               skuId.contains("tv"))) {
            if (StringUtils.isNotEmpty(data.subtitle)) {
                return data.subtitle
            }
        }
        return (data.title)
    }

    fun bindPoster(
        view: DraweeCardView,
        imageView: SimpleDraweeView,
        data: ContentData,
        controllerListener: ControllerListener<*>?,
        imageDataPair: Pair<ImageData?, ImageData?>
    ) {
        val res = view.context.resources
        val hierarchy = imageView.hierarchy
        val poster = imageDataPair.first
        val posterTablet = imageDataPair.second

        view.setMainImageDimensions(res.getDimensionPixelSize(DimenIds.tv_poster_width),
                res.getDimensionPixelSize(DimenIds.tv_poster_height))

        with(hierarchy){
            // Channel images are fitted inside the frame without cropping; every other type is
            // cropped to fill it.
            actualImageScaleType = if (data.dataType === ContentData.Type.CHANNEL) {
                ScalingUtils.ScaleType.CENTER_INSIDE
            } else {
                ScalingUtils.ScaleType.CENTER_CROP
            }

            // Set placeholder image
            setPlaceholderImage(res.getDrawable(DrawableIds.placeholder_poster), ScalingUtils.ScaleType.CENTER_CROP);
        }

        // The placeholder is shown alone only when both images in the pair are null and the
        // description is empty. In that case the placeholder info text gets three lines.
        if (poster == null && posterTablet == null && !(StringUtils.isNotEmpty(data.description))) {
            // Load placeholder image
            imageView.setImageURI(null as Uri?)
            // Let placeholder take up three lines
            view.getImagePlaceHolderInfo().setLines(3)
        } else {
            // Image priority is the first element of the pair, then the second, and otherwise
            // whatever ImageLoader takes from the content itself.
            val imageLoader = ImageLoader(imageView).apply {
                setSizeRes(DimenIds2.tv_poster_image_width, DimenIds2.tv_poster_image_height)
                this.controllerListener = controllerListener
                if (poster != null) {
                    setImageData(poster)
                } else if (posterTablet != null) {
                    setImageData(posterTablet)
                } else {
                    setContent(data)
                }
            }
            imageLoader.load()
        }
    }
}
