/*
 * Holds two optional zone attribute strings, each null unless supplied.
 */
package com.symerex.client.rest.data

data class ZoneAttributes(
        val prog_dai_ads: String? = null,
        val dai_artifact_type: String? = null
)
