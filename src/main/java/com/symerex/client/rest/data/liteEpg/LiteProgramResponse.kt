/*
 * Holds a program list with its total count from the response.
 */
package com.symerex.client.rest.data.liteEpg

data class LiteProgramResponse(
    var total: Int = 0,
    var programs: MutableList<LiteProgramData>? = mutableListOf()
)
