package app.image

import android.view.View
import android.widget.ImageView
import app.content.ImageLoader
import app.track.model.StringUtils
import com.symerex.client.rest.data.NetworkData
import rx.functions.Action1

/**
 * Rx action which is used to bind actual logo image with the [View].
 *
 * @param T Type of item passed to this action.
 */
internal class LogoLoadSubscriber<T>(
    private val imageView: ImageView,
    private val logoWidth: Int,
    private val logoHeight: Int,
    private val circular: Boolean
) : Action1<T?> {

    /**
     * {@inheritDoc}.
     */
    override fun call(data: T?) {
        // A non-null item that is not NetworkData throws ClassCastException here.
        val networkData = data as NetworkData?
        if (networkData != null) {
            imageView.requestFocus()

            val urlsList = networkData.images
            if (StringUtils.isNotEmpty(urlsList)) {
                imageView.visibility = View.VISIBLE
                val imageLoader = ImageLoader(imageView)
                imageLoader.setSizeRes(logoHeight, logoWidth)
                // Only the first image is loaded. If the list is empty nothing is loaded and the
                // view keeps its current visibility.
                imageLoader.setImageData(urlsList[0])
                if (circular) {
                    // For circular logos a failed image load hides the view.
                    imageLoader.controllerListener = ChannelLogoLoader.LogoFailureListener(imageView)
                }
                imageLoader.load()
            }
        }
    }

}
