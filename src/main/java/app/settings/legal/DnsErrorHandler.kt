/*
 * Handles a failed DNS request. It logs the error's cause and restores both switch labels from the
 * locally stored DnsSettings. It then shows the DNS error dialog with the exception and those
 * settings.
 */
package app.settings.legal

import app.R
import app.analytics.RemoteLogHub
import app.content.PurchaseDialogs
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import rx.functions.Action1

/**
 * Falls back to the locally stored DNS state when the DNS request fails.
 */
class DnsErrorHandler(val fragment: DnsFragment) : Action1<Throwable> {
    override fun call(throwable: Throwable) {
        RemoteLogHub.getInstance().log(
            "DNS", LogLevel.ERROR, "Error while calling get DNS API {}",
            throwable.cause
        )
        // This relies on onCreateView having already set the switch views and the on/off texts,
        // which happens before onStart subscribes.
        fragment.localSwitchView.setText(if (fragment.dnsSettings.localDnsEnabled) fragment.onText else fragment.offText)
        fragment.globalSwitchView.setText(if (fragment.dnsSettings.globalDnsEnabled) fragment.onText else fragment.offText)
        PurchaseDialogs.showDnsError(
            R.string.get_dns_error_message,
            throwable,
            fragment.dnsSettings
        )
    }
}
