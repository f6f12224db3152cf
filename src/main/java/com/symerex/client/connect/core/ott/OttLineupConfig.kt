/*
 * Holds managed and unmanaged string-to-string mappings as one immutable value.
 */
package com.symerex.client.connect.core.ott

data class OttLineupConfig(
    val managed: Map<String, String>,
    val unmanaged: Map<String, String>
)
