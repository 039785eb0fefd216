/*
 * Builds the Legal settings menu, in which each option row and its separator are shown or hidden
 * together by a feature flag or a client-config value. onViewCreated applies these visibility
 * rules, adjusts the privacy-policy text paint and registers this fragment as the click listener.
 * onClick maps the tapped view's id to a path string and starts a deep-link URI for it. No state
 * is kept between calls, and flags and config are read again each time the view is created.
 */
package com.symerex.client.connect.mobile.settings

import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.ui.LocalizedTextView
import com.quadro.tv.platform.R
import app.base.AppServices
import app.base.AppStrings
import app.deeplink2.ActivityLauncher
import app.deeplink2.DeepLinkUrls
import app.landing.BaseTabFragment
import app.landing.ViewIds

class LegalOptionFragment : BaseTabFragment(), View.OnClickListener {

    /**
     * Fixed label; setTitle below ignores any value passed to it.
     */
    override fun getTitle(): String? {
        return "Settings/Legal"
    }

    override fun setTitle(action: String) {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_legal_options, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (requireView().findViewById<View>(ViewIds.mobile_legal_menu_option_dns) as LocalizedTextView?)?.let {
            // Each option is paired with its separator under the same condition, so a hidden row
            // leaves no stray divider.
            setViewVisible(it, FeatureFlags.enableDoNotSellPersonalInformation)
        }
        requireView().findViewById<View>(ViewIds.mobile_legal_menu_option_dns_separator)?.let {
            setViewVisible(it, FeatureFlags.enableDoNotSellPersonalInformation)
        }

        (requireView().findViewById<View>(ViewIds.mobile_legal_menu_option_privacy_center) as LocalizedTextView?)?.let {
            setViewVisible(it, FeatureFlags.enablePrivacyCenter)
        }
        requireView().findViewById<View>(ViewIds.mobile_legal_menu_option_privacy_center_separator)?.let {
            setViewVisible(it, FeatureFlags.enablePrivacyCenter)
        }

        (requireView().findViewById<View>(ViewIds.mobile_legal_menu_option_accessibility_statement) as LocalizedTextView?)?.let {
            setViewVisible(it, FeatureFlags.enableAccessibilityStatement)
        }
        requireView().findViewById<View>(ViewIds.mobile_legal_menu_option_accessibility_statement_separator)?.let {
            setViewVisible(it, FeatureFlags.enableAccessibilityStatement)
        }

        (requireView().findViewById<View>(ViewIds.mobile_legal_menu_option_about_nielsen) as LocalizedTextView?)?.let {
            // Nielsen visibility comes from client config rather than FeatureFlags, and it is read
            // once for the row and again for its separator.
            setViewVisible(it, AppServices.getClientConfig().getBoolean("enable_nielsen_logging"))
        }
        requireView().findViewById<View>(ViewIds.mobile_legal_menu_option_about_nielsen_separator)?.let {
            setViewVisible(it, AppServices.getClientConfig().getBoolean("enable_nielsen_logging"))
        }

        (requireView().findViewById<View>(ViewIds.mobile_legal_menu_option_privacy_policy_text) as LocalizedTextView?)?.let {
            // setPaintFlags replaces the whole flag set with DITHER_FLAG alone, which clears any
            // other paint flag, such as underline, on this text.
            it.setPaintFlags(Paint.DITHER_FLAG);
        }
        (requireView().findViewById<View>(ViewIds.mobile_legal_menu_option_privacy_policy_text) as LocalizedTextView?)?.let {
            setViewVisible(it, FeatureFlags.enablePrivacyPolicy)
        }
        requireView().findViewById<View>(ViewIds.mobile_legal_menu_option_privacy_policy_separator)?.let {
            setViewVisible(it, FeatureFlags.enablePrivacyPolicy)
        }

        (requireView().findViewById<View>(ViewIds.mobile_legal_menu_option_privacy_policy_text) as LocalizedTextView?)?.setOnClickListener(this)
        (requireView().findViewById<View>(ViewIds.mobile_legal_menu_option_terms_condition) as LocalizedTextView?)?.setOnClickListener(this)
        (requireView().findViewById<View>(ViewIds.mobile_legal_menu_option_about_nielsen) as LocalizedTextView?)?.setOnClickListener(this)
        (requireView().findViewById<View>(ViewIds.mobile_legal_menu_option_dns) as LocalizedTextView?)?.setOnClickListener(this)
        (requireView().findViewById<View>(ViewIds.mobile_legal_menu_option_privacy_center) as LocalizedTextView?)?.setOnClickListener(this)
        (requireView().findViewById<View>(ViewIds.mobile_legal_menu_option_accessibility_statement) as LocalizedTextView?)?.setOnClickListener(this)
    }

    private fun setViewVisible(view: View, isVisible: Boolean) {
        // GONE rather than INVISIBLE, so a hidden row takes no space in the list.
        view.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    // Each option opens its screen through an internal deep link
    override fun onClick(view: View?) {
        // Dispatch matches R.id constants, while the views were found through ViewIds, so a click
        // acts only when both resolve to the same id. A null view or any other id does nothing.
        when (view?.id) {
            R.id.mobile_legal_menu_option_privacy_policy_text -> {
                val deepLink = DeepLinkUrls.appContext.getResources().getString(AppStrings.path_privacy_policy)
                // The URI is the deep-link base, then the path text, then the query, with no
                // separator added. For example, a base "b" and a path "/p" give
                // "b/p?isDeepLink=false".
                ActivityLauncher.startUri(activity, "${DeepLinkUrls.baseUrl()}$deepLink?isDeepLink=false")
            }
            R.id.mobile_legal_menu_option_terms_condition -> {
                val deepLink = DeepLinkUrls.appContext.getResources().getString(AppStrings.path_terms_of_service)
                ActivityLauncher.startUri(activity, "${DeepLinkUrls.baseUrl()}$deepLink?isDeepLink=false")
            }
            R.id.mobile_legal_menu_option_about_nielsen -> {
                val deepLink = DeepLinkUrls.appContext.getResources().getString(AppStrings.path_about_nielsen_measurement)
                ActivityLauncher.startUri(activity, "${DeepLinkUrls.baseUrl()}$deepLink?isDeepLink=false")
            }
            R.id.mobile_legal_menu_option_dns -> {
                val deepLink = DeepLinkUrls.appContext.getResources().getString(AppStrings.path_dns_text)
                ActivityLauncher.startUri(activity, "${DeepLinkUrls.baseUrl()}$deepLink?isDeepLink=false")
            }
            R.id.mobile_legal_menu_option_privacy_center -> {
                val deepLink = DeepLinkUrls.appContext.getResources().getString(AppStrings.path_privacy_center)
                ActivityLauncher.startUri(activity, "${DeepLinkUrls.baseUrl()}$deepLink?isDeepLink=false")
            }
            R.id.mobile_legal_menu_option_accessibility_statement -> {
                val deepLink = DeepLinkUrls.appContext.getResources().getString(AppStrings.path_accessibility_statement)
                ActivityLauncher.startUri(activity, "${DeepLinkUrls.baseUrl()}$deepLink?isDeepLink=false")
            }
        }
    }

}
