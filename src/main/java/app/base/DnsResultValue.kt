package app.base

/**
 * Both flags default to false when they are not given.
 */
data class DnsResultValue(
        val isLocalDnsEnabled: Boolean = false, val isGlobalDnsEnabled: Boolean = false
)
