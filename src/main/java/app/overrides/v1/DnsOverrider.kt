/*
 * OkHttp Dns that sends lookups to an address taken from a config override, and falls back to
 * system DNS when no override is set or the host is not listed.
 */
package app.overrides.v1

import app.base.AppStrings
import app.analytics.RemoteLogHub
import app.settings.AppConfigOverrides
import com.symerex.client.connect.core.log.event.EventConstants
import java.net.InetAddress
import okhttp3.Dns

class DnsOverrider(val optionalHostnamesToOverride: Array<String> = emptyArray()) : Dns {

    override fun lookup(hostname: String): List<InetAddress> {

        val override: String? = AppConfigOverrides.getStringOverride(AppStrings.pref_host_name_dns_override)

        // An empty host list means every host is resolved to the override
        if (!override.isNullOrEmpty() && (optionalHostnamesToOverride.isEmpty() || optionalHostnamesToOverride.contains(hostname))) {
            // The override may be an IP or a hostname, since getAllByName resolves either, and the
            // first resolved address is logged.
            val result = InetAddress.getAllByName(override as String)
            RemoteLogHub.getInstance().log("DnsOverrider", EventConstants.LogLevel.VERBOSE, "override $hostname lookup with ip " + result[0])
            return listOf(*result)
        } else {
            return Dns.SYSTEM.lookup(hostname)
        }
    }
}
