/*
 * Shows one settings sub-screen (device info, parental controls or the legal menu), chosen by
 * matching the launching intent's encoded URI path against client-dictionary paths. On a match it
 * sets up the toolbar and gives the toolbar's first child an accessibility label built from the
 * title and a heading string. It then replaces the container's fragment, and refreshUI repeats the
 * whole selection.
 */
package com.symerex.client.connect.mobile.settings

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.mobile.parental.ParentalControlOptionFragment
import com.quadro.tv.platform.R
import app.alert.ErrorAlert
import app.di.AppComponent
import app.landing.BaseActivity
import app.util.newBuilderPair

class MenuOptionActivity: BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_with_fragment_container)
        showFragmentForPath()
    }

    override fun getOnErrorListener(): ErrorAlert.ErrorDismissListener? = null

    override fun refreshUI(path: String?) {
        showFragmentForPath()
    }

    private fun showFragmentForPath() {
        val dictionary = (AppManager.component as AppComponent.RestClientComponent).clientDictionary;
        val uri = intent?.data
        val path = uri?.encodedPath
        // A null or unmatched path yields null, so neither the toolbar nor the container is
        // touched.
        val fragAndTitl: Pair<Int, Fragment>? = when (path) {
            dictionary.getString(R.string.path_device_info) ->
                AboutFragment().let {
                    Pair(R.string.device_info, it)
                }
            dictionary.getString(R.string.path_parental_control) ->
                ParentalControlOptionFragment().let {
                    Pair(R.string.parental_controls_text, it)
                }
            dictionary.getString(R.string.path_legal) ->
                LegalOptionFragment().let {
                    Pair(R.string.legal_text, it)
                }
            else -> null
        }
        if (fragAndTitl != null) {
            val titleResId = fragAndTitl.first
            val fragment = fragAndTitl.second

            setupToolbar()
            val accessibilityTitle = (AppManager.component as AppComponent.RestClientComponent).clientDictionary.getString(titleResId)
            val accessibilityHeading = (AppManager.component as AppComponent.RestClientComponent).clientDictionary.getString(R.string.accessibility_heading)
            // Assembled from the title, a single space and the accessibility heading string, so
            // the spoken label carries both.
            val headingToolbar = newBuilderPair(accessibilityTitle, " ")
                    .append(accessibilityHeading)
                    .toString()

            supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(true)
                title = accessibilityTitle
                // The toolbar's first child is announced as the screen heading
                if(toolbar.childCount > 0) {
                    val viewChild = toolbar.getChildAt(0)
                    viewChild.contentDescription = headingToolbar
                }
            }

            supportFragmentManager.beginTransaction().apply {
                // replace drops whatever fragment the container held, so a refresh or recreation
                // installs a new instance instead of stacking one.
                replace(R.id.fragment_container, fragment)
                commit()
            }
        }
    }
}
