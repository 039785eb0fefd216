/*
 * Web page for the "Do Not Sell" learn-more link; the URL comes from the client dictionary and is
 * passed as the "webViewUrl" argument to the shared web view fragment.
 */
package com.symerex.client.connect.mobile.settings

import android.os.Bundle
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.mobile.webview.BaseWebFragment
import com.quadro.tv.platform.R
import app.di.AppComponent

class DnsWebFragment : BaseWebFragment() {

    override fun getTitle(): String? {
        return "Do Not Sell"
    }

    override fun refreshUI(reason: String?) {
    }

    override fun getWebViewArguments(): Bundle {
        return Bundle().apply {
            // The dictionary is read each time arguments are requested, so the current string
            // value is used.
            putString("webViewUrl", (AppManager.component as AppComponent.RestClientComponent).clientDictionary.getString(R.string.dns_learn_more_link))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
