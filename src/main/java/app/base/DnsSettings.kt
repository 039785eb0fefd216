package app.base

import rx.Single

/**
 * Contract for toggling local and global DNS and observing the result.
 */
interface DnsSettings {
    fun setLocalDnsEnabled(enabled: Boolean)
    suspend fun refreshDnsSuspend(closeSession: Boolean)
    fun getLocalDnsEnabled(): Boolean
    fun onDnsError(e: Throwable): Boolean
    fun observeDnsResult(): Single<DnsResultValue?>
    fun setGlobalDnsEnabled(enabled: Boolean)
    fun getGlobalDnsEnabled(): Boolean
}
