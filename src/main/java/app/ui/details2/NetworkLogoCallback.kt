/*
 * Receives the network's content data from a single-value source and, when it is present, loads
 * its image as the network logo on the details screen; failures are only logged.
 */
package app.ui.details2

import app.analytics.RemoteLogHub
import app.content.ImageLoader
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.mobile.details.NetworkDetailsActivity
import com.symerex.client.rest.data.ImageData
import com.quadro.tv.platform.R
import rx.SingleSubscriber

/**
 * Callback which loads the network logo from the network's content data,
 * and logs when that content data fails to load.
 */
internal class NetworkLogoCallback(private val activity: NetworkDetailsActivity) : SingleSubscriber<Any?>() {

    override fun onError(error: Throwable) {
        RemoteLogHub.getInstance().logDebug("NetworkDetails", "Failed to load network logo: $error")
    }

    override fun onSuccess(value: Any?) {
        // The nullable cast lets null through, which skips loading; a non-null value of another
        // type would throw here.
        val networkContent = value as ContentData?
        if (networkContent != null) {
            val networkLogoData = ImageData(networkContent.description, networkContent.imageUrl, "thumbnail")
            val loader = ImageLoader(activity.networkLogo)
            loader.setSizeRes(R.integer.logo_width, R.integer.logo_height)
            loader.setImageData(networkLogoData)
            // Once the final image is set, this listener gives the logo the network name as its
            // description and hides the name text.
            loader.controllerListener = NetworkLogoListener(activity)
            loader.load()
        }
    }
}
