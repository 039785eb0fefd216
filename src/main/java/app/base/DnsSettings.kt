/*
 * Contract for DNS flags, a suspending refresh, error handling and a single-value result stream.
 */
package app.base

import rx.Single

interface DnsSettings {
    var localDnsEnabled: Boolean
    suspend fun refreshDnsSuspend(closeSession: Boolean)
    fun onDnsError(e: Throwable): Boolean
    fun observeDnsResult(): Single<DnsResultValue>
    var globalDnsEnabled: Boolean
}
