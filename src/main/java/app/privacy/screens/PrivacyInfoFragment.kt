/*
 * Shows a title and a description for one privacy-related screen, chosen by a string key passed in
 * the fragment arguments. onViewCreated reads the key and fills both text views from the client
 * dictionary. screenName maps the same key to a fixed analytics name. onResume moves focus to the
 * title when accessibility is active, and left and right key presses are consumed.
 */
package app.privacy.screens

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.animation.LayoutIds
import app.animation.StringIds
import app.animation.ViewIds
import app.content.util.ContentUtils
import app.tv.mainmenu.BaseFragment
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ui.LocalizedTextView

/**
 * PrivacyInfoFragment to create privacy info fragments
 */
class PrivacyInfoFragment : BaseFragment() {
    override val screenName: String
        get() {
            // Only three keys have names here. Any other key yields an empty string, including the
            // fourth key that onViewCreated handles.
            when (screenNameKey) {
                "screen_privacy_center" -> return "Privacy Center"
                "screen_privacy_policy" -> return "Privacy Policy"
                "screen_accessibility_statement" -> return "Accessibility Statement"
            }
            return ""
        }

    /**
     * Set in onViewCreated, so reading screenName before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var screenNameKey: String

    private lateinit var titleText: LocalizedTextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        keyHandlingEnabled = false
        return inflater.inflate(LayoutIds.generic_title_description_fragment, container, false)
    }

    override fun onResume() {
        super.onResume()

        // titleText is assigned in onViewCreated, which the fragment lifecycle runs before
        // onResume, so it is initialized here.
        if (AppManager.getModels().homeCache.isAccessibilityActive()) {
            titleText.requestFocus()
            ContentUtils.requestAccessibilityFocus(titleText)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! throws if the fragment was created without arguments.
        screenNameKey = arguments!!.getString("screen_name_argument_key")
        titleText = view.findViewById<View>(ViewIds.title_txt) as LocalizedTextView

        val dictionary = AppManager.getDependencyProvider().getClientDictionary()

        // An unmatched key passes null as the title.
        titleText.setText(when (screenNameKey) {
            "screen_privacy_center" -> dictionary.getString(StringIds.privacy_center)
            "screen_privacy_policy" -> dictionary.getString(StringIds.privacy_policy)
            "screen_accessibility_statement" -> dictionary.getString(StringIds.accessibility_statement)
            "screen_about_nielsen_measurement" -> dictionary.getString(StringIds.about_nielsen)
            else -> null
        })

        val descriptionText = view.findViewById<View>(ViewIds.description_text) as TextView
        val dictionary2 = AppManager.getDependencyProvider().getClientDictionary()

        descriptionText.text = when (screenNameKey) {
            "screen_privacy_center" -> dictionary2.getString(StringIds.privacy_center_message)
            "screen_privacy_policy" -> dictionary2.getString(StringIds.privacy_policy_message)
            "screen_accessibility_statement" -> dictionary2.getString(StringIds.accessibility_statement_message)
            "screen_about_nielsen_measurement" -> dictionary2.getString(StringIds.about_nielsen_text)
            else -> null
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPlaybackKey(keyEvent: KeyEvent): Boolean {
        if (keyEvent.keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyEvent.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // Left and right presses are reported as handled, so they go no further. Every other
            // key is passed to the base class, its result is ignored, and false is returned.
            return true
        } else {
            super.onPlaybackKey(keyEvent)
            return false
        }
    }
}
