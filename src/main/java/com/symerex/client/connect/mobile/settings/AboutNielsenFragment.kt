/*
 * Shows the Nielsen opt-out page in the shared web view fragment, passing the opt-out URL as the
 * "webViewUrl" argument and showing an alert when that URL is empty as the tab becomes visible.
 */
package com.symerex.client.connect.mobile.settings

import android.os.Bundle
import app.alert.SimpleAlert
import app.track.model.StringUtils
import d.a.a.a.b.d.nielsen.NielsenHandler as NielsenProxy
import com.symerex.client.connect.mobile.webview.BaseWebFragment
import com.quadro.tv.platform.R

class AboutNielsenFragment : BaseWebFragment() {

    /**
     * Read once, when the fragment is constructed; later changes to the handler's URL are not
     * picked up.
     */
    private var nielsenUrl : String = NielsenProxy.getInstance().optOutUrl

    override fun getWebViewArguments(): Bundle {
        return Bundle().apply {
            putString("webViewUrl", nielsenUrl)
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Checked on every transition to visible, so the alert can appear more than once if the
        // user returns to the tab while the URL is still empty.
        if (isVisibleToUser && StringUtils.isEmpty(nielsenUrl)) {
            SimpleAlert.SimpleAlertBuilder().apply {
                messageId = R.string.about_nielsen
                message = "Invalid URL"
                dismissed = true
            }.showWithoutActivity()
        }
    }

    override fun getTitle(): String? {
        return "Settings/Legal/About Nielsen"
    }

    override fun refreshUI(reason: String?) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
