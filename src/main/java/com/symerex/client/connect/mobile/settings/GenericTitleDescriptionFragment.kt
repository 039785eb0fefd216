/*
 * Shows a single description text chosen by a screen key passed in the arguments; only
 * "screen_accessibility_statement" maps to text and an analytics title, and any other key leaves
 * both null.
 */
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

class GenericTitleDescriptionFragment : BaseTabFragment() {

    /**
     * Set only in onViewCreated, and only when arguments exist; getTitle reads it, so it must not
     * be called before that point or with missing arguments.
     */
    private lateinit var screenNameKey : String

    override fun getTitle(): String? {
        // Returns null for unknown keys, which leaves the title unset.
        return when (screenNameKey) {
            "screen_accessibility_statement" -> {
                "Settings/Legal/Accessibility Statement"
            }
            else -> {null}
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_title_description, container, false)
    }


    override fun onViewCreated(root: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(root, savedInstanceState)

        val descriptionTextView = root.findViewById<TextView>(R.id.description_text)

        val dictionary = (AppManager.component as AppComponent.RestClientComponent).clientDictionary

        // With no arguments the whole block yields null, the key stays unset and the description
        // ends up empty.
        val message = arguments?.let {
            screenNameKey = it.getString("screen_name_argument_key")

            when (screenNameKey) {
                "screen_accessibility_statement" -> {
                    dictionary.getString(R.string.accessibility_statement_message)
                }
                else -> {null}
            }
        }

        // Setting null text on a TextView shows an empty string, so unknown keys render a blank
        // description.
        descriptionTextView.text = message
    }

    override fun refreshUI(reason: String?) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
