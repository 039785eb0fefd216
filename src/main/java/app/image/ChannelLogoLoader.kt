package app.image

import android.view.View
import android.widget.ImageView
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import app.base.IntegerResources
import app.content.ImageLoader
import app.content.util.ContentUtils
import d.a.a.a.b.epg.ChannelItem
import app.network2.NetworkRepository
import app.track.model.StringUtils
import rx.android.schedulers.AndroidSchedulers

/**
 * Class responsible for loading logos of specified channel to image view.
 */
class ChannelLogoLoader {

    /**
     * Hides the view when its image fails to load, so no empty slot is left. A null view is
     * ignored.
     */
    internal class LogoFailureListener(private val imageView: ImageView?) : BaseControllerListener<Any>() {
        override fun onFailure(id: String, throwable: Throwable) {
            super.onFailure(id, throwable)
            imageView?.visibility = View.GONE
        }
    }

    /**
     * Static methods of [ChannelLogoLoader].
     */
    companion object {

        /**
         * Loads image for the content on given image view.
         *
         * @param content   Content for which logo must be loaded.
         * @param imageView Image view to place logo to.
         */
        @JvmOverloads fun loadContentLogo(content: ContentData, imageView: ImageView, logoHeight: Int = IntegerResources.epg_channel_logo_height, logoWidth: Int = IntegerResources.epg_channel_logo_width) {
            // Recordings and programs show their channel's logo, and channels show their own.
            // Other types, or a null type, fall back to the network logo found from alternate ids.
            val dataType = content.dataType
            if (dataType != null) {
                when (dataType) {
                    ContentData.Type.INDIVIDUAL_RECORDING -> {
                        val channel = AppManager.getModels().playbackManager
                                .getChannelById(content.recording.channel_id)
                        channel?.run {
                            loadChannelLogo(this, imageView, logoHeight, logoWidth)
                        }
                        // Returns even when the channel is unknown, so there is no fallback to the
                        // content image. The view is left as it was.
                        return
                    }
                    ContentData.Type.PROGRAM -> {
                        val channel = AppManager.getModels().playbackManager
                                .getChannelById(content.program.channel_id)
                        channel?.run {
                            loadChannelLogo(this, imageView, logoHeight, logoWidth)
                        }
                        return
                    }
                    ContentData.Type.CHANNEL -> {
                        loadChannelLogo(content.channelInfo, imageView, logoHeight, logoWidth)
                        return
                    }
                    else -> {
                    }
                }
            }
            // With no allowed URL, a logo is found only when there is exactly one alternate id.
            loadContentImage(content, imageView, null, logoHeight, logoWidth)
        }

        fun loadContentImage(
            content: ContentData, imageView: ImageView,
            allowedLogoUrl: String?, logoHeight: Int, logoWidth: Int
        ) {
            loadLogoUrl(findLogoUrl(content, allowedLogoUrl), imageView, logoHeight, logoWidth)
        }

        /**
         * Loads given network logo into specified image view.
         *
         * @param networkUrl Url of network logo to load.
         * @param imageView  Image view where logo is viewed.
         */
        fun loadLogoUrl(networkUrl: String?, imageView: ImageView, logoHeight: Int = IntegerResources.epg_channel_logo_height, logoWidth: Int = IntegerResources.epg_channel_logo_width, circular: Boolean = false) {
            // With no URL, circular logos give up their space (GONE). Others keep it (INVISIBLE),
            // so the layout does not shift.
            if (StringUtils.isEmpty(networkUrl)) {
                imageView.visibility = if (circular) View.GONE else View.INVISIBLE
                imageView.contentDescription = ""
            } else {
                imageView.visibility = View.VISIBLE
                imageView.contentDescription = networkUrl
                // Fetches network data for this one URL, keeps the first network and binds it on
                // the main thread. Failures are only logged.
                AppManager.getModels().statsTracker
                        .fetchNetworks(ArrayList(listOf(networkUrl)))
                        .map(NetworkRepository::getFirstNetwork)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(LogoLoadSubscriber<Any>(imageView, logoHeight, logoWidth, circular), LogoLoadErrorLogger)
            }
        }

        /**
         * Loads logo of [ChannelItem] to [ImageView] with specified width and height.
         *
         * @param channelItem Channel to load.
         * @param imageView   Logo view.
         * @param width       Width of view.
         * @param height      Height of view.
         */
        fun loadChannelLogo(channelItem: ChannelItem, imageView: ImageView, width: Int, height: Int) {
            val contentData = ContentUtils.channelToContentData(channelItem)
            val channelThumbnailDefined = StringUtils.isNotEmpty(
                    channelItem.thumbnailId)
            // Without a thumbnail id the view keeps its space but shows nothing.
            if (channelThumbnailDefined) {
                imageView.visibility = View.VISIBLE
                val imageLoader = ImageLoader(imageView)
                imageLoader.setSizeRes(height, width)
                imageLoader.setContentByFormat(contentData, "thumbnail", true)
                imageLoader.load()
            } else {
                imageView.visibility = View.INVISIBLE
            }
        }

        /**
         * Holds Log tag for this class
         *
         * @return tag string
         */
        @JvmStatic
        val tag: String
            get() = "l"

        /**
         * Returns valid logo url for given content.
         *
         * @param content Content for which logo image must be retrieved.
         * @return Network logo image for content if any, null otherwise.
         */
        @JvmStatic
        fun findLogoUrl(content: ContentData?, allowedLogoUrl: String?): String? {
            // Alternate ids are compared in lower case.
            val probableLogoUrls = content?.alternateIds?.map { altId -> altId.toLowerCase() }
            // Example: ids [ABC] give "abc". Ids [a, b] with allowed "B" give "B". Ids [a, b] with
            // no allowed URL give null, as does an empty or null id list.
            if (StringUtils.isNotEmpty(probableLogoUrls)) {
                return when {
                    probableLogoUrls != null && probableLogoUrls.size == 1 -> probableLogoUrls[0]
                    // The match ignores case, but the allowed URL is returned in the case it was
                    // passed in.
                    probableLogoUrls != null && allowedLogoUrl?.toLowerCase() in probableLogoUrls -> allowedLogoUrl
                    else -> null
                }
            }

            return null
        }

        /**
         * Loads the logo to image view with default sizes.
         *
         * @param imageUrl  Image url of logo image.
         * @param imageView View to host the image.
         */
        @JvmStatic
        fun loadLogo(imageUrl: String?, imageView: ImageView) {
            loadLogoUrl(imageUrl, imageView)
        }

        /**
         * Binds drawee view with the image associated with specified channel.
         *
         * @param channelId       Identifier of channel to bound image of.
         * @param draweeImageView Image view to bind image with.
         */
        @JvmStatic
        fun bindChannelLogo(channelId: String, draweeImageView: SimpleDraweeView) {
            val channel = AppManager.getModels().playbackManager.getChannelById(channelId)
            // An unknown channel id leaves the view untouched.
            if (channel != null) {
                val hierarchy = draweeImageView.hierarchy
                // FIT_CENTER is set before loading, so the large logo is scaled to fit the view
                // without cropping.
                hierarchy.actualImageScaleType = ScalingUtils.ScaleType.FIT_CENTER
                loadChannelLogo(channel, draweeImageView,
                        IntegerResources.large_channel_logo_width, IntegerResources.large_channel_logo_height)
            }
        }

    }
}
