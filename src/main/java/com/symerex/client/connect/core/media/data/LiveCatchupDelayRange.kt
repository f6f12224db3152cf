package com.symerex.client.connect.core.media.data

/**
 * The range, in seconds, of the random delay before the catch-up data of a live program that just
 * changed is fetched again (client config "live_program_catchup_info_update_delay"); the delay is
 * at least [startSeconds] and less than [endSeconds].
 */
data class LiveCatchupDelayRange(
    val startSeconds: Int,
    val endSeconds: Int
)
