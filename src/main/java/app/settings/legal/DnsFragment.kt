/*
 * Shows the local and global DNS switches with on/off labels and keeps them in step with the
 * server. The settings object is resolved when the fragment is constructed. onCreateView binds the
 * views, labels and click listeners. onStart then requests the server state once, on the main
 * thread, and passes a result to DnsSwitchUpdater or a failure to DnsErrorHandler. Those handlers
 * and LocalDnsToggleListener read and write this fragment's public fields directly, so the fields
 * must be set before any of them runs.
 */
package app.settings.legal

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.R
import app.tv.mainmenu.BaseFragment
import app.base.DnsResultValue
import app.base.DnsSettings
import app.content.dictionary.Dictionary
import app.di.AppComponent
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ui.AnimatedTextView
import com.symerex.client.connect.core.ui.LocalizedTextView
import com.symerex.client.connect.tv.settings.legal.DnsSwitchClickListener
import app.content.util.ContentUtils
import rx.Single
import rx.android.schedulers.AndroidSchedulers

class DnsFragment : BaseFragment() {

    var titleText: LocalizedTextView? = null
    lateinit var localSwitchView: AnimatedTextView
    lateinit var globalSwitchView: AnimatedTextView
    val dnsSettings: DnsSettings
    lateinit var onText: String
    lateinit var offText: String

    override val screenName: String get() {
        return "Do not sell my personal information"
    }

    /**
     * Resolved at construction so listeners and handlers can reach the settings at any point; the
     * cast throws ClassCastException if the app component is of another type.
     */
    init {
        val appComponent: AppComponent.RestClientComponent =
            AppManager.getComponent() as AppComponent.RestClientComponent
        dnsSettings = appComponent.appComponent.serviceRegistryProvider.get()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        keyHandlingEnabled = false
        val inflatedView: View = inflater.inflate(R.layout.tv_dns_fragment, container, false)
        titleText = inflatedView.findViewById(R.id.dns_title_text)
        val clientDictionary: Dictionary = (AppManager.getComponent() as AppComponent.RestClientComponent).getClientDictionary()
        val dnsMessageTextView: TextView = inflatedView.findViewById(R.id.dns_body)
        val dnsLearnMoreTextView: TextView =
            inflatedView.findViewById(R.id.dns_learn_more_textview)
        dnsMessageTextView.text = clientDictionary.getString(R.string.dns_message)
        dnsLearnMoreTextView.text = clientDictionary.getString(R.string.dns_learn_more_tv_message)
        val dictionary: Dictionary = (AppManager.getComponent() as AppComponent.RestClientComponent).getClientDictionary()
        // Loaded here, before onStart subscribes, because the update and error handlers read
        // onText and offText, and reading a lateinit property before assignment throws.
        onText = dictionary.getString(R.string.dns_on)
        offText = dictionary.getString(R.string.dns_off)
        localSwitchView = inflatedView.findViewById<View>(R.id.dns_local_switch) as AnimatedTextView
        globalSwitchView =
            inflatedView.findViewById<View>(R.id.dns_global_switch) as AnimatedTextView
        localSwitchView.requestFocus()
        // The initial labels come from the stored settings, e.g. localDnsEnabled true shows
        // onText; the server result in onStart may later replace them.
        localSwitchView.setText(if (dnsSettings.localDnsEnabled) onText else offText)
        globalSwitchView.setText(if (dnsSettings.globalDnsEnabled) onText else offText)
        localSwitchView.setOnClickListener(LocalDnsToggleListener(this))
        globalSwitchView.setOnClickListener(DnsSwitchClickListener(this))
        return inflatedView
    }

    override fun onResume() {
        super.onResume()
        titleText?.let { ContentUtils.requestAccessibilityFocus(it) }
    }

    override fun onStart() {
        super.onStart()
        val observable: Single<DnsResultValue> = dnsSettings.observeDnsResult()
        val dnsSwitchUpdater = DnsSwitchUpdater(this)
        val dnsErrorHandler = DnsErrorHandler(this)
        // The Single emits once, and observeOn moves both callbacks to the main thread because
        // both change views.
        observable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(dnsSwitchUpdater, dnsErrorHandler)
    }

    // Left and right are consumed so the focus stays on the switches
    override fun onPlaybackKey(event: KeyEvent): Boolean {
        var handled = false
        // Left and right set handled to true; other keys go to the base handler, but handled stays
        // false for them.
        when (event.getKeyCode()) {
            KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT -> {
                handled = true
            }
            else -> {
                super.onPlaybackKey(event)
            }
        }
        return handled
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
