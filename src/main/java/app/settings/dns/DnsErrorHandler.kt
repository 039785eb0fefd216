/*
 * Rx error action for DnsFragment. It resets both switches to the values held in dnsSettings, so
 * the UI shows the stored state, then shows a DNS error dialog with the throwable.
 */
package app.settings.dns

import app.content.PurchaseDialogs
import rx.functions.Action1
import com.symerex.client.connect.mobile.settings.DnsFragment
import com.quadro.tv.platform.R

class DnsErrorHandler(private val fragment: DnsFragment) : Action1<Throwable> {
    override fun call(throwable: Throwable) {
        fragment.localDnsSwitch.isChecked = fragment.dnsSettings.localDnsEnabled
        fragment.globalDnsSwitch.isChecked = fragment.dnsSettings.globalDnsEnabled
        PurchaseDialogs.showDnsError(R.string.get_dns_error_message, throwable, fragment.dnsSettings)
    }
}
