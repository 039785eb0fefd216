/*
 * Shows a single legal screen picked from the encoded path of the launching intent's data URI.
 * showFragmentForPath compares that path with paths looked up in the client dictionary and builds
 * the matching fragment with its title resource. It then sets up the toolbar and replaces whatever
 * sits in the fragment container. It runs from onCreate after the layout is set, and again from
 * refreshUI, so each refresh swaps in a fresh fragment instance.
 */
package com.symerex.client.connect.mobile.settings

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.symerex.client.connect.core.AppManager
import com.quadro.tv.platform.R
import app.alert.ErrorAlert
import app.di.AppComponent
import app.landing.BaseActivity

class LegalOptionActivity : BaseActivity() {
    /**
     * Passes the screen name under the same key GenericWebFragment reads in onCreateView, so the
     * names used here must match the ones its getTitle and getWebViewArguments switch on.
     */
    private fun createWebFragment(screenName: String): GenericWebFragment {
        val fragment = GenericWebFragment()
        val bundle = Bundle()
        bundle.putString("screen_name_argument_key", screenName)
        fragment.arguments = bundle
        return fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before showFragmentForPath so R.id.fragment_container exists for the fragment
        // transaction.
        setContentView(R.layout.activity_with_fragment_container)
        showFragmentForPath()
    }

    override fun getOnErrorListener(): ErrorAlert.ErrorDismissListener? = null

    override fun refreshUI(path: String?) {
        showFragmentForPath()
    }

    private fun showFragmentForPath() {
        val dictionary = (AppManager.component as AppComponent.RestClientComponent).clientDictionary
        val uri = intent?.data
        val path = uri?.encodedPath
        // Branches are tried in order and compared by equality, so the first dictionary path equal
        // to the intent path wins. A null path, or one that no entry equals, falls to null.
        val fragAndTitl: Pair<Int, Fragment>? = when (path) {
            dictionary.getString(R.string.path_about_nielsen_measurement) ->
                AboutNielsenFragment().let {
                    Pair(R.string.about_nielsen, it)
                }
            dictionary.getString(R.string.path_terms_of_service) -> {
                // Without a configured terms URL the built-in terms screen is shown
                when {
                    (AppManager.component as AppComponent.RestClientComponent).clientDictionary.getStringForKey("terms_of_service_url").isNullOrEmpty() ->
                        TermsFragment().let {
                            Pair(R.string.terms_of_service, it)
                        }
                    else ->
                            createWebFragment("screen_terms_and_condition").let {
                                Pair(R.string.terms_of_service, it)
                            }
                }
            }
            dictionary.getString(R.string.path_privacy_policy) ->
                createWebFragment("screen_privacy_policy").let {
                    Pair(R.string.privacy_policy, it)
                }
            // The text and link DNS paths share one title but show different fragments.
            dictionary.getString(R.string.path_dns_text) ->
                DnsFragment().let {
                    Pair(R.string.dns_personal_text, it)
                }
            dictionary.getString(R.string.path_dns_link) ->
                DnsWebFragment().let {
                    Pair(R.string.dns_personal_text, it)
                }
            dictionary.getString(R.string.path_privacy_center) ->
                createWebFragment("screen_privacy_center").let {
                    Pair(R.string.privacy_center, it)
                }
            // The accessibility statement passes its screen name to
            // GenericTitleDescriptionFragment under the same argument key.
            dictionary.getString(R.string.path_accessibility_statement) ->
                GenericTitleDescriptionFragment().let {
                    val bundle = Bundle()
                    bundle.putString("screen_name_argument_key", "screen_accessibility_statement")
                    it.arguments = bundle
                    Pair(R.string.accessibility_statement, it)
                }
            else -> null
        }
        if (fragAndTitl != null) {
            val titleResId = fragAndTitl.first
            val fragment = fragAndTitl.second

            // Reached only after a match, so an unknown path leaves the toolbar and the container
            // as they were.
            setupToolbar()
            supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(true)
                title = (AppManager.component as AppComponent.RestClientComponent).clientDictionary.getString(titleResId)
            }

            supportFragmentManager.beginTransaction().apply {
                replace(R.id.fragment_container, fragment)
                commit()
            }
        }
    }
}
