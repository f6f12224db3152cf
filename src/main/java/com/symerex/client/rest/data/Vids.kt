package com.symerex.client.rest.data

/**
 * The VIDs (video operator ids) of a product group.
 */
data class Vids(
    var vid_list: List<Vid> = emptyList()
)
