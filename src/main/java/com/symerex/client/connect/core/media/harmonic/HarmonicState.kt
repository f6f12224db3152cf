package com.symerex.client.connect.core.media.harmonic

/**
 * When the player last fell back from a Harmonic DAI stream to the channel's plain stream (seconds,
 * 0 = never). A live session skips DAI again until hmm_dai_fallback_stickiness_duration_sec has
 * passed since then.
 */
object HarmonicState {
    @JvmStatic
    var lastFallbackTime: Long = 0L
}
