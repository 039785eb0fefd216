package app.ui.details2

import android.graphics.drawable.Animatable
import android.view.View
import com.facebook.drawee.controller.BaseControllerListener
import com.symerex.client.connect.mobile.details.NetworkDetailsActivity

/**
 * Callback which, once the network logo image is set, uses the network name as the
 * logo's content description and hides the network name text view.
 */
internal class NetworkLogoListener : BaseControllerListener<Any> {

    private val activity: NetworkDetailsActivity

    constructor(activity: NetworkDetailsActivity) : super() {
        this.activity = activity
    }

    /**
     * Nothing happens on submit, so the name text stays visible until a logo is actually set and
     * remains if the image never loads.
     */
    override fun onSubmit(id: String?, callerContext: Any?) {}

    override fun onFinalImageSet(id: String?, imageInfo: Any?, animatable: Animatable?) {
        val networkIcon = activity.networkLogo
        val networkName = activity.networkName
        // The name is copied onto the logo so screen readers still announce the network once its
        // text view is hidden.
        networkIcon.contentDescription = networkName.text
        networkName.visibility = View.GONE
    }
}
