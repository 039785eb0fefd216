/*
 * Fills a title-description layout with four device-info lines each time the view is created. Each
 * line pairs a dictionary label with a value read from AppUtils, Build or StringUtils. The pairs
 * are joined into newline-separated "label: value" text.
 */
package com.symerex.client.connect.mobile.settings

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.content.AppUtils
import app.di.AppComponent
import app.landing.BaseTabFragment
import app.track.model.StringUtils
import com.symerex.client.connect.core.AppManager
import com.quadro.tv.platform.R

/**
 * Device-info page of the settings menu: app version, device model, Android version and device
 * id, one "label: value" line each. Labels come from the client dictionary.
 */
class AboutFragment : BaseTabFragment() {

    override fun getTitle(): String? {
        return "Settings/Device Info"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_title_description, container, false)
    }

    override fun onViewCreated(root: View, savedInstanceState: Bundle?) {
        super.onViewCreated(root, savedInstanceState)
        val context = requireContext()
        // Casts the app component to RestClientComponent to reach its client dictionary. A
        // component of any other type throws ClassCastException here.
        val dictionary = (AppManager.component as AppComponent.RestClientComponent).clientDictionary
        val lines = listOf(
            dictionary.getString(R.string.device_info_app_version) to AppUtils.getAppVersionName(context),
            dictionary.getString(R.string.device_info_model) to "${Build.MANUFACTURER} ${Build.MODEL}",
            dictionary.getString(R.string.device_info_os_version) to Build.VERSION.RELEASE,
            dictionary.getString(R.string.device_info_device_id) to StringUtils.getDeviceId(context)
        )
        // Destructures each pair into one line and replaces the whole text at once, so recreating
        // the view rewrites the text rather than appending to it.
        root.findViewById<TextView>(R.id.description_text).text =
            lines.joinToString("\n") { (label, value) -> "$label: $value" }
    }
}
