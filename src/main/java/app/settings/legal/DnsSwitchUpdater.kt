package app.settings.legal

import app.base.DnsResultValue
import rx.functions.Action1

/**
 * Shows the DNS state received from the server and stores it in the settings.
 */
class DnsSwitchUpdater(val fragment: DnsFragment) : Action1<DnsResultValue> {
    /**
     * The switch texts and the stored settings are both taken from the same server result.
     */
    override fun call(result: DnsResultValue) {
        fragment.localSwitchView.setText(if (result.localDnsEnabled) fragment.onText else fragment.offText)
        fragment.globalSwitchView.setText(if (result.globalDnsEnabled) fragment.onText else fragment.offText)
        // Overwriting the stored values means a later failed request falls back to this last
        // received state.
        fragment.dnsSettings.localDnsEnabled = result.localDnsEnabled
        fragment.dnsSettings.globalDnsEnabled = result.globalDnsEnabled
    }
}
