/*
 * Holds the managed and unmanaged string maps that Gson parses from the "supported_provider_type"
 * client config.
 */
package com.symerex.client.connect.core.ott

data class SupportedProviderTypeConfig(
        val managed: Map<String, String>, val unmanaged: Map<String, String>)
