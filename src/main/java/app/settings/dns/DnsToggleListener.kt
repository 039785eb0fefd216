/*
 * Writes the switch state into dnsSettings.localDnsEnabled only. If this listener is registered on
 * a switch, setting isChecked in code, as DnsStateApplier does, also triggers it.
 */
package app.settings.dns

import android.widget.CompoundButton
import com.symerex.client.connect.mobile.settings.DnsFragment

class DnsToggleListener(private val fragment: DnsFragment) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(compoundButton: CompoundButton, isChecked: Boolean) {
        fragment.dnsSettings.localDnsEnabled = isChecked
    }
}
