/*
 * Hosts a web page for one of three legal screens, chosen by the screen name the launcher stores
 * under "screen_name_argument_key". The name is read into screenName when the view is created.
 * getTitle and getWebViewArguments both switch on it: one returns a settings-path label, the other
 * a bundle holding the matching URL from the client dictionary.
 */
package com.symerex.client.connect.mobile.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.mobile.webview.BaseWebFragment
import com.quadro.tv.platform.R
import app.di.AppComponent

class GenericWebFragment : BaseWebFragment() {
    companion object {
        private const val KEY_WEBVIEW_URL = "webViewUrl"
    }

    /**
     * Null until onCreateView runs, and it stays null when the name is absent. An absent or
     * unknown name gives a null title and empty arguments.
     */
    private var screenName: String? = null

    override fun getTitle(): String? {
        return when (screenName) {
            "screen_terms_and_condition" -> "Settings/Terms"
            "screen_privacy_policy" -> "Settings/Legal/Privacy Policy"
            "screen_privacy_center" -> "Settings/Legal/Privacy Center"
            else -> null
        }
    }

    override fun setTitle(string: String?) {}

    /**
     * Unmatched names leave the bundle empty, with no "webViewUrl" entry at all.
     */
    override fun getWebViewArguments(): Bundle {
        val args = Bundle()
        when (screenName) {
            "screen_terms_and_condition" ->
                args.putString(KEY_WEBVIEW_URL, (AppManager.component as AppComponent.RestClientComponent).clientDictionary.getString(R.string.terms_of_service_url))
            "screen_privacy_policy" ->
                args.putString(KEY_WEBVIEW_URL, (AppManager.component as AppComponent.RestClientComponent).clientDictionary.getString(R.string.privacy_policy_link_url))
            "screen_privacy_center" ->
                args.putString(KEY_WEBVIEW_URL, (AppManager.component as AppComponent.RestClientComponent).clientDictionary.getString(R.string.privacy_center_url))
        }

        return args
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val bundle = arguments
        // Read before calling super, so screenName is already set for anything the base view
        // creation triggers.
        screenName = bundle?.getString("screen_name_argument_key")
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
