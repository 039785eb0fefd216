/*
 * Builds the TV legal menu, where each option opens its own screen through UiFlowNavigator, either
 * as a dedicated fragment or as PrivacyInfoFragment with a screen name. onViewCreated shows or
 * hides options from feature flags and client config and wires them to one shared click listener.
 * That listener tells options apart by comparing the clicked view with views from getCachedView.
 * The clicked id is kept in focusedViewId so onResume can put focus back on it, and onDestroyView
 * empties the view cache so a new layout is looked up afresh.
 */
package app.settings.legal

import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import app.R
import app.animation.UiFlowNavigator
import app.tv.mainmenu.BaseFragment
import app.privacy.screens.PrivacyInfoFragment
import app.about.AboutNielsenFragment
import app.legal.terms.TermsOfServiceFragment
import app.base.AppServices as Models
import app.content.dictionary.Dictionary
import app.di.AppComponent
import d.a.a.a.b.d.nielsen.NielsenHandler as NielsenProxy
import app.alert.AlertBuilder
import app.alert.SimpleAlert.SimpleAlertBuilder
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.ui.AnimatedTextView
import com.symerex.client.connect.core.ui.LocalizedTextView
import com.symerex.client.connect.core.util.DeviceType
import app.content.util.ContentUtils
import app.track.model.StringUtils

/**
 * This class is the class representative of the Legal Menu
 *
 * @see BaseFragment
 */
class LegalMenuFragment : BaseFragment() {

    var viewCache: HashMap<Int, View?>? = null

    var focusedViewId = View.NO_ID

    /**
     * The option is identified by equality with cached views; if a cached lookup is null, no
     * branch matches and only the focus id is recorded.
     */
    val optionClickListener = View.OnClickListener { v ->
        v.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED)
        this.focusedViewId = v.id
        when (v) {
            this.getCachedView(R.id.tv_legal_menu_option_dns) -> (uiFragmentInterface as UiFlowNavigator).pushUIFragment(
                DnsFragment(), true
            )
            this.getCachedView(R.id.tv_legal_menu_option_privacy_center) -> this.openScreen("screen_privacy_center")
            this.getCachedView(R.id.tv_legal_menu_option_privacy_policy_text) -> this.openScreen("screen_privacy_policy")
            this.getCachedView(R.id.tv_legal_menu_option_terms_condition) -> (uiFragmentInterface as UiFlowNavigator).pushUIFragment(
                TermsOfServiceFragment(), true
            )
            this.getCachedView(R.id.tv_legal_menu_option_accessibility_statement) -> this.openScreen("screen_accessibility_statement")
            // There are three outcomes: non-empty dictionary text opens the info screen; otherwise
            // a valid opt-out URL opens AboutNielsenFragment; otherwise an alert is shown, and its
            // dismissal clears the item's selected state.
            this.getCachedView(R.id.tv_legal_menu_option_about_nielsen) -> {
                val clientDictionary: Dictionary = (AppManager.getComponent() as AppComponent.RestClientComponent).getClientDictionary()
                val aboutNielsenText: CharSequence = clientDictionary.getString(R.string.about_nielsen_text)
                if (aboutNielsenText.isNotEmpty()) {
                    this.openScreen("screen_about_nielsen_measurement")
                } else {
                    val optOutUrl: String = NielsenProxy.getInstance().optOutUrl
                    if (StringUtils.isValidUrl(optOutUrl)) {
                        val aboutNielsenFragment = AboutNielsenFragment()
                        (uiFragmentInterface as UiFlowNavigator).pushUIFragment(
                            aboutNielsenFragment,
                            true
                        )
                    } else {
                        val alertBuilder: AlertBuilder = SimpleAlertBuilder()
                        alertBuilder.titleId = R.string.about_nielsen
                        alertBuilder.message = "Invalid URL"
                        alertBuilder.dismissed = true
                        alertBuilder.dismissListener = NielsenDismissListener(this)
                        alertBuilder.showWithoutActivity()
                    }
                }
            }
        }
    }


    /**
     * Focus left and right point at the item itself, so sideways D-pad presses stay on it;
     * showView false hides both the item and its separator with GONE, so they take no space.
     */
    fun setupMenuItem(root: View, viewID: Int, separatorViewID: Int, showView: Boolean) {
        val termsCondition: AnimatedTextView = root.findViewById(viewID)
        val separator: View = root.findViewById(separatorViewID)
        termsCondition.nextFocusLeftId = termsCondition.id
        termsCondition.nextFocusRightId = termsCondition.id
        termsCondition.setOnClickListener(optionClickListener)
        val visibility: Int = if (showView) View.VISIBLE else View.GONE

        termsCondition.visibility = visibility
        separator.visibility = visibility
    }

    /**
     * The screen name is passed as a string argument under screen_name_argument_key in the new
     * fragment's arguments.
     */
    fun openScreen(screenName: String) {
        val privacyInfoFragment = PrivacyInfoFragment()
        val bundle = Bundle()
        bundle.putString("screen_name_argument_key", screenName)
        privacyInfoFragment.arguments = bundle
        (uiFragmentInterface as UiFlowNavigator).pushUIFragment(privacyInfoFragment, true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        keyHandlingEnabled = false
        return inflater.inflate(R.layout.tv_legal_menu_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so that views from the destroyed layout are not returned, or matched by the
        // click listener, after the view is recreated.
        viewCache?.clear()
    }

    override fun onResume() {
        super.onResume()
        // focusedViewId starts as View.NO_ID, for which findViewById returns null, so on first
        // display focus goes to the first focusable view in downward order.
        val currentFocusedView = view?.findViewById<View>(focusedViewId)
        if (currentFocusedView != null) {
            currentFocusedView.requestFocus()
            ContentUtils.requestAccessibilityFocus(currentFocusedView)
        } else {
            view?.getFocusables(View.FOCUS_DOWN)?.firstOrNull()?.requestFocus()
        }
    }

    override fun onStart() {
        super.onStart()
        // The legal header text is announced only on Android TV.
        if (AppManager.getDeviceType() === DeviceType.ANDROID_TV) {
            AppManager.getModels().homeCache.announce(
                (getCachedView(R.id.tv_Legal_menu_legal_text) as LocalizedTextView?)?.text.toString()
            )
        }
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {

        setupMenuItem(
            v,
            R.id.tv_legal_menu_option_about_nielsen,
            R.id.tv_legal_menu_option_about_nielsen_separator,
            Models.getClientConfig().getBoolean("enable_nielsen_logging")
        )
        // The terms option is always shown and has no separator toggle, so it is wired by hand
        // with the same listener and self-pointing focus that setupMenuItem gives; the non-null
        // cast throws if the view is missing.
        val termsAndCondition : AnimatedTextView? = getCachedView(R.id.tv_legal_menu_option_terms_condition) as AnimatedTextView?
        termsAndCondition?.visibility = View.VISIBLE
        val termsAndConditionTextView : AnimatedTextView? = getCachedView(R.id.tv_legal_menu_option_terms_condition) as AnimatedTextView?
        termsAndConditionTextView?.setOnClickListener(optionClickListener)
        val termsTextView: AnimatedTextView = getCachedView(R.id.tv_legal_menu_option_terms_condition) as AnimatedTextView
        termsTextView.nextFocusLeftId = termsTextView.id
        termsTextView.nextFocusRightId = termsTextView.id


        // The accessibility statement and DNS options share the enableDoNotSellPersonalInformation
        // flag, so they appear or hide together.
        setupMenuItem(
            v,
            R.id.tv_legal_menu_option_accessibility_statement,
            R.id.tv_legal_menu_option_accessibility_statement_separator,
            FeatureFlags.enableDoNotSellPersonalInformation
        )
        setupMenuItem(
            v,
            R.id.tv_legal_menu_option_dns,
            R.id.tv_legal_menu_option_dns_separator,
            FeatureFlags.enableDoNotSellPersonalInformation
        )

        setupMenuItem(
            v,
            R.id.tv_legal_menu_option_privacy_center,
            R.id.tv_legal_menu_option_privacy_center_separator,
            FeatureFlags.enablePrivacyCenter
        )

        val privacyText: AnimatedTextView = getCachedView(R.id.tv_legal_menu_option_privacy_policy_text) as AnimatedTextView
        // Assigning replaces all paint flags with DITHER_FLAG, so any flags the layout set, such
        // as underline, are cleared.
        privacyText.paintFlags = Paint.DITHER_FLAG
        setupMenuItem(
            v,
            R.id.tv_legal_menu_option_privacy_policy_text,
            R.id.tv_legal_menu_option_privacy_policy_separator,
            FeatureFlags.enablePrivacyPolicy
        )
    }

    // Looks a view up once and keeps it, also when it was not found
    fun getCachedView(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A null entry, whether absent or stored after a failed lookup, triggers a fresh
        // findViewById, so only found views are reused; with no fragment view the method returns
        // null without caching.
        var view = viewCache!![viewId]
        if (view == null) {
            val rootView = this.view ?: return null
            view = rootView.findViewById<View>(viewId)
            viewCache!![viewId] = view
        }
        return view
    }

    override val screenName: String get() {
        return "Settings/Legal"
    }
}
