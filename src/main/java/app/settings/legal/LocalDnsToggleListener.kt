package app.settings.legal

import android.view.View

/**
 * Flips the local DNS setting and shows its new state.
 */
class LocalDnsToggleListener(val fragment: DnsFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        val localDnsOn = fragment.dnsSettings.localDnsEnabled
        // The text is chosen from the value before the flip, so it shows the new state.
        fragment.localSwitchView.setText(if (localDnsOn) fragment.offText else fragment.onText)
        fragment.dnsSettings.localDnsEnabled = !localDnsOn
    }
}
