/*
 * Immutable pair of DNS flags, both false by default.
 */
package app.base

data class DnsResultValue(
        val localDnsEnabled: Boolean = false, val globalDnsEnabled: Boolean = false
)
