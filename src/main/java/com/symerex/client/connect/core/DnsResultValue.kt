package com.symerex.client.connect.core

/**
 * @param isLocalDnsEnabled True if the local DNS is enabled; otherwise, false. Local DNS by default
 *                          is disabled.
 * @param isGlobalDnsEnabled True if the global DNS is enabled; otherwise, false. Global DNS by
 *                           default disabled.
 */
data class DnsResultValue(
    val isLocalDnsEnabled: Boolean = false,
    val isGlobalDnsEnabled: Boolean = false
) {
    /** The name the DNS settings screens read the local flag by. */
    val localDnsEnabled: Boolean get() = isLocalDnsEnabled

    /** The name the DNS settings screens read the global flag by. */
    val globalDnsEnabled: Boolean get() = isGlobalDnsEnabled
}
