/*
 * Hosts a service page: it reads a display name and offer ids from the launching deep-link URI,
 * shows the name in the header and adds a FeaturedServiceFragment that receives both values as
 * arguments. Missing or non-hierarchical URIs leave both values as empty strings, so the fragment
 * is still added.
 */
package com.symerex.client.connect.mobile.service

import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.FragmentTransaction
import app.alert.ErrorAlert
import app.landing.BaseActivity
import com.quadro.tv.platform.R

class FeaturedServiceActivity: BaseActivity() {


    private lateinit var serviceName : TextView

    override fun refreshUI(reason: String?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_featured_child_page)
        serviceName = findViewById(R.id.item_name)
        setupToolbar()
        toolbar.setTitle("")

        // Query parameters are read only from hierarchical URIs; for an opaque URI such as a
        // mailto: URI, getQueryParameter would throw, so the check comes first.
        val data = intent.data
        var titleString = ""
        var offerIds = ""
        if (data != null && data.isHierarchical) {
            titleString = data.getQueryParameter("itemDisplayName") ?: ""
            offerIds = data.getQueryParameter("offer_ids") ?: ""
        }

        serviceName.text = titleString
        serviceName.contentDescription = titleString
        // Gives the title initial focus, so the page opens on the service name.
        serviceName.requestFocus()

        val fragmentBundle = Bundle()
        fragmentBundle.putString("service_offer_ids", offerIds)
        fragmentBundle.putString("service_title", titleString)
        val fragment = FeaturedServiceFragment()
        fragment.setArguments(fragmentBundle)
        val transaction: FragmentTransaction = getSupportFragmentManager().beginTransaction()
        // A fragment is added on each onCreate call with no check for one already present.
        transaction.add(R.id.featured_child_container, fragment, "")
        transaction.commit()
    }

    override fun getOnErrorListener(): ErrorAlert.ErrorDismissListener? {
        return null
    }

    override fun getScreenName(): String {
        return "Service Page"
    }

}
