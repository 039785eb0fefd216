package com.symerex.client.connect.mobile.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.di.AppComponent
import app.landing.BaseTabFragment
import com.symerex.client.connect.core.AppManager
import com.quadro.tv.platform.R

/**
 * Built-in terms of service screen, used when the client dictionary gives no terms URL. The text
 * is the dictionary's "terms_of_service_text".
 */
class TermsFragment : BaseTabFragment() {

    override fun getTitle(): String? {
        return "Settings/Terms"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_title_description, container, false)
    }

    override fun onViewCreated(root: View, savedInstanceState: Bundle?) {
        super.onViewCreated(root, savedInstanceState)
        val dictionary = (AppManager.component as AppComponent.RestClientComponent).clientDictionary
        // A missing key clears the text.
        root.findViewById<TextView>(R.id.description_text).text = dictionary.getStringForKey("terms_of_service_text")
    }
}
