/*
 * Reads the IP address string from the "ip_address" JSON key.
 */
package com.symerex.client.rest.data

import com.google.gson.annotations.SerializedName

data class WhatIsMyIpApiResponse(
    @SerializedName("ip_address")
    val ipAddress: String
)
