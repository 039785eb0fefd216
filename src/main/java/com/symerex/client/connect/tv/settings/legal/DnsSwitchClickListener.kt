/*
 * Toggles DNS settings when the switch view is clicked. The flags and switch labels change at
 * once, based on the global flag read before the click. A coroutine then refreshes DNS and shows
 * an error dialog if that fails.
 */
package com.symerex.client.connect.tv.settings.legal

import android.view.View
import app.track.model.CollectionUtils as CommonUtils
import app.content.PurchaseDialogs
import app.animation.StringIds
import app.settings.legal.DnsFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DnsSwitchClickListener(@JvmField val fragment: DnsFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        val wasEnabled = fragment.dnsSettings.globalDnsEnabled
        fragment.dnsSettings.localDnsEnabled = !wasEnabled
        if (wasEnabled) {
            fragment.globalSwitchView.text = fragment.offText
        } else {
            fragment.globalSwitchView.text = fragment.onText
            fragment.localSwitchView.text = fragment.onText
            fragment.dnsSettings.globalDnsEnabled = true
        }
        // The refresh is launched in the scope from CommonUtils.appScope() on the main dispatcher.
        // Any Throwable from refreshDnsSuspend is caught and shown through PurchaseDialogs
        // together with the settings object.
        CommonUtils.appScope().launch(Dispatchers.Main) {
            try {
                fragment.dnsSettings.refreshDnsSuspend(!wasEnabled)
            } catch (err: Throwable) {
                PurchaseDialogs.showDnsError(StringIds.set_dns_error_message, err, fragment.dnsSettings)
            }
        }
    }
}
