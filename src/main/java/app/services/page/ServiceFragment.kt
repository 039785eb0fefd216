/*
 * Opens a service landing page whose tiles come from a ServicePageModel, built from the offer ids
 * and title read out of the fragment arguments.
 */
package app.services.page

import android.content.Context
import app.detail.model.DetailMetadata
import app.recordings.NetworkModuleFragment
import com.symerex.client.connect.core.AppManager

/**
 * A Network Service landing page.
 */
public class ServiceFragment : NetworkModuleFragment() {
    override val screenName: String
        get() = "Service Page"

    private lateinit var serviceOfferIds: String
    private lateinit var serviceTitle: String

    /**
     * Requires readArguments to have run with non-null arguments, or reading the lateinit fields
     * throws. The !! below throws when the fragment has no context.
     */
    override fun createModuleSource(): DetailMetadata {
        val app = AppManager.getDependencyProvider().getPlaybackSession()
        val context: Context = getContext()?.applicationContext!!
        return ServicePageModel(app, context, serviceOfferIds, serviceTitle)
    }

    override fun readArguments() {
        super.readArguments()
        val arguments = arguments
        if (arguments != null) {
            serviceOfferIds = arguments.getString("service_offer_ids") ?: ""
            serviceTitle = arguments.getString("service_title") ?: ""
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
