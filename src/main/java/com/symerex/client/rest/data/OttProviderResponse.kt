/*
 * Wraps a list of providers together with the total count from the response.
 */
package com.symerex.client.rest.data

data class OttProviderResponse(
    var total: Int = 0,
    var providers: List<OttProviderData> = listOf()
)
