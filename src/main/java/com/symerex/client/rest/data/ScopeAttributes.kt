/*
 * Maps each zone key string to its attributes, empty by default.
 */
package com.symerex.client.rest.data

data class ScopeAttributes(
    val zone: Map<String, ZoneAttributes> = emptyMap()
)
