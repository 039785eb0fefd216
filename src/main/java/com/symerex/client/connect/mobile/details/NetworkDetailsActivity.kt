/*
 * Shows a network detail page: it reads the network ID and display name from the launch URI and
 * hands the ID to a FeaturedNetworkFragment, which fills the child container. The display name
 * goes straight into the title view, while the fragment reports its loaded details through a
 * NetworkLogoCallback bound to this activity.
 */
package com.symerex.client.connect.mobile.details

import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.symerex.client.connect.mobile.FeaturedNetworkFragment
import com.quadro.tv.platform.R
import app.alert.ErrorAlert
import app.landing.BaseActivity
import app.track.model.StringUtils
import app.ui.details2.NetworkLogoCallback

class NetworkDetailsActivity : BaseActivity() {
    override fun getOnErrorListener(): ErrorAlert.ErrorDismissListener? = null
    override fun getScreenName(): String = "DetailPage/Network"

    lateinit var networkLogo: ImageView
    lateinit var networkName: TextView

    override fun refreshUI(content: String) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_featured_child_page)

        networkLogo = findViewById<ImageView>(R.id.network_logo)
        networkName = findViewById<TextView>(R.id.item_name)

        setupToolbar()
        // The toolbar title is blanked, and the network name goes into its own text view below.
        toolbar.title = ""


        // Get network ID from intent
        val uri: Uri? = intent.data
        // Both stay empty when the activity starts with no data URI, so the fragment then gets an
        // empty network ID.
        var networkId = ""
        var networkDisplayName = ""

        if (uri != null) {
            val pathSegments = StringUtils.cleanSegments(uri.pathSegments)
            if (StringUtils.hasItems(pathSegments)) {
                // The ID is the last cleaned path segment; for example, a path ending in
                // /network/abc gives "abc".
                networkId = pathSegments[pathSegments.size - 1]
            }
            networkDisplayName = if (uri.isHierarchical) {
                // With ?itemDisplayName=Foo the name is "Foo"; without it, the network ID is shown
                // instead, and an opaque URI gives an empty name.
                uri.getQueryParameter("itemDisplayName") ?: networkId
            } else {
                ""
            }
        }

        networkName.setText(networkDisplayName)
        networkName.contentDescription = networkDisplayName
        // Focus starts on the name, which also serves as its own accessibility description.
        networkName.requestFocus()

        // Create the featured network fragment
        val recoArgs = Bundle()
        recoArgs.putString("network", networkId)
        val fragment = FeaturedNetworkFragment()
        fragment.arguments = recoArgs
        fragment.networkDetailsLoadedListener = NetworkLogoCallback(this)
        supportFragmentManager
                .beginTransaction()
                .add(R.id.featured_child_container, fragment, "")
                .commit()
    }

}
