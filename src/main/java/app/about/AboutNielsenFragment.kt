package app.about

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import app.R
import app.tv.mainmenu.BaseFragment
import d.a.a.a.b.d.nielsen.NielsenHandler

/**
 * TV screen that shows the Nielsen opt-out page. The legal menu pushes it only when the opt-out
 * URL is valid.
 */
class AboutNielsenFragment : BaseFragment() {

    var webView: WebView? = null

    override val screenName: String
        get() = "Settings/Legal/About Nielsen"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        keyHandlingEnabled = false
        val root = inflater.inflate(R.layout.fragment_base_web, container, false)
        // The browser buttons belong to the mobile pages; on TV the page is only read.
        root.findViewById<View>(R.id.webview_controls)?.visibility = View.GONE
        root.findViewById<View>(R.id.webview_progress)?.visibility = View.GONE
        webView = root.findViewById<WebView>(R.id.webview).apply {
            webViewClient = WebViewClient()
            settings.javaScriptEnabled = true
            isFocusable = true
        }
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        webView?.loadUrl(NielsenHandler.getInstance().optOutUrl)
        webView?.requestFocus()
    }

    override fun onDestroyView() {
        webView?.destroy()
        webView = null
        super.onDestroyView()
    }

    /**
     * Left and right are consumed so the focus stays on the page; back walks the page history
     * first.
     */
    override fun onPlaybackKey(event: KeyEvent): Boolean {
        when (event.keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT -> return true
            KeyEvent.KEYCODE_BACK -> {
                val web = webView
                if (web != null && web.canGoBack()) {
                    web.goBack()
                    return true
                }
            }
        }
        return super.onPlaybackKey(event)
    }
}
