/*
 * Gson-mapped cache-busting instruction: an epoch timestamp, four flush flags and a spread value,
 * each read from its snake_case JSON key.
 */
package com.symerex.client.rest.data.cacheburst

import com.google.gson.annotations.SerializedName

data class CacheBuster(
        @SerializedName("timestamp_utc_epoch")
        var timestamp : Long?,

        @SerializedName("cache_flush")
        var cacheFlush : Boolean?,

        @SerializedName("epg_flush")
        var epgFlush : Boolean?,

        @SerializedName("catchup_flush")
        var catchupFlush : Boolean?,

        @SerializedName("tokens_flush")
        var tokensFlush : Boolean?,

        @SerializedName("spread")
        val spread : Long?
)
