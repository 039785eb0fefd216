/*
 * Settings tab with two switches for sale of personal data: a local switch handled by
 * DnsToggleListener and a global switch handled inline. Turning the global switch on also turns
 * the local one on, and only changes made by the user's touch send the new state to the service.
 * From onStart, results observed from the service on the main thread are applied to the screen by
 * DnsStateApplier, and errors go to DnsErrorHandler.
 */
package com.symerex.client.connect.mobile.settings

import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import app.content.PurchaseDialogs
import app.di.AppComponent
import app.landing.BaseTabFragment
import app.settings.dns.DnsErrorHandler
import app.settings.dns.DnsLinkClickListener
import app.settings.dns.DnsStateApplier
import app.settings.dns.DnsToggleListener
import com.symerex.client.connect.core.AppManager
import com.quadro.tv.platform.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import rx.android.schedulers.AndroidSchedulers

class DnsFragment : BaseTabFragment() {

    lateinit var localDnsSwitch: Switch
    lateinit var globalDnsSwitch: Switch

    /**
     * Resolved at construction from the app component; the cast requires a RestClientComponent.
     */
    val dnsSettings = (AppManager.component as AppComponent.RestClientComponent).appComponent.serviceRegistryProvider.get()

    override fun getTitle(): String? {
        return "Do Not Sell"
    }

    override fun refreshUI(reason: String?) {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val root = inflater.inflate(R.layout.fragment_dns, container, false)!!

        val dictionary = (AppManager.component as AppComponent.RestClientComponent).clientDictionary

        root.findViewById<TextView>(R.id.dns_message).apply {
            text = dictionary.getString(R.string.dns_message)
        }

        root.findViewById<TextView>(R.id.dns_learn_more_text).apply {
            val source = SpannableString(dictionary.getString(R.string.dns_learn_more_text))
            // Underlines the whole text, from 0 to its length, so it reads as a link; the click is
            // handled by DnsLinkClickListener.
            source.setSpan(UnderlineSpan(), 0, source.length, 0)
            text = source
            setOnClickListener(DnsLinkClickListener(this@DnsFragment))
        }

        return root.apply {
            // The local switch listener is attached before the global switch exists, so any later
            // programmatic change to the local switch also reaches DnsToggleListener.
            localDnsSwitch = findViewById<Switch>(R.id.dns_local_switch).also {
                it.setOnCheckedChangeListener(DnsToggleListener(this@DnsFragment))
            }

            // Bind global option
            globalDnsSwitch = findViewById<Switch>(R.id.dns_global_switch).apply {
                // Runs for both user and programmatic changes; the stored setting is updated
                // either way, but only a press triggers the network refresh.
                setOnCheckedChangeListener { buttonView, globalState ->
                    dnsSettings.localDnsEnabled = globalState

                    //turn local on if global is true
                    if (globalState) {
                        // Setting isChecked fires the local switch's listener when its state
                        // actually changes; turning the global switch off leaves the local switch
                        // as it is.
                        localDnsSwitch.isChecked = true
                    }

                    // When the state was changed using the global switch
                    if (buttonView.isPressed) {
                        // The refresh runs as a coroutine on the main thread, so the error dialog
                        // can be shown directly from the catch block.
                        MainScope().launch(Dispatchers.Main) {
                            try {
                                dnsSettings.refreshDnsSuspend(globalState)
                            } catch (e: Throwable) {
                                // Catches any Throwable from the refresh, including cancellation,
                                // and reports it through the purchase dialogs together with the
                                // settings object.
                                PurchaseDialogs.showDnsError(R.string.set_dns_error_message, e, dnsSettings)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // A new subscription is made on each onStart, and its result is not stored.
        dnsSettings.observeDnsResult()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(DnsStateApplier(this), DnsErrorHandler(this))
    }
}
