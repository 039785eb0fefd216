/*
 * Rx action that copies the local and global DNS flags from a result onto the fragment's two
 * switches.
 */
package app.settings.dns

import app.base.DnsResultValue
import rx.functions.Action1
import com.symerex.client.connect.mobile.settings.DnsFragment

class DnsStateApplier(private val fragment: DnsFragment) : Action1<DnsResultValue> {
    override fun call(result: DnsResultValue) {
        fragment.localDnsSwitch.isChecked = result.localDnsEnabled
        fragment.globalDnsSwitch.isChecked = result.globalDnsEnabled
    }
}
