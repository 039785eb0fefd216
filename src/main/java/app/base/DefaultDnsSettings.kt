/*
 * DnsSettings that stay disabled: both flags always read false and ignore writes, refresh does
 * nothing, errors report as unhandled, and results emit an all-false value.
 */
package app.base

import rx.Single

class DefaultDnsSettings : DnsSettings {
    override var localDnsEnabled: Boolean
        get() = false
        set(enabled) {}
    override suspend fun refreshDnsSuspend(closeSession: Boolean) {}

    override fun onDnsError(e: Throwable): Boolean {
        return false
    }

    override fun observeDnsResult(): Single<DnsResultValue> {
        // Emits the same disabled state the getters report.
        return Single.just(DnsResultValue())
    }

    override var globalDnsEnabled: Boolean
        get() = false
        set(enabled) {}
}
