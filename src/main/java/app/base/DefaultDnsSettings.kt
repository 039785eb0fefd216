package app.base

import rx.Single

/**
 * No-op implementation: setters are ignored, getters report disabled, and onDnsError never claims
 * an error.
 */
class DefaultDnsSettings : DnsSettings {
    override fun setLocalDnsEnabled(enabled: Boolean) {}
    override suspend fun refreshDnsSuspend(closeSession: Boolean) {}
    override fun getLocalDnsEnabled(): Boolean {
        return false
    }

    override fun onDnsError(e: Throwable): Boolean {
        return false
    }

    override fun observeDnsResult(): Single<DnsResultValue?> {
        // Emits null instead of a result, so subscribers must accept null.
        return Single.just(null as DnsResultValue?)
    }

    override fun setGlobalDnsEnabled(enabled: Boolean) {}
    override fun getGlobalDnsEnabled(): Boolean {
        return false
    }
}
