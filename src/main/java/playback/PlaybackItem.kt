package playback

import androidx.media3.common.Metadata

/** One piece of timed metadata (ID3, EMSG) the player found in the stream it plays. */
class PlaybackItem(val metadata: Metadata) {
    override fun toString(): String = "PlaybackItem($metadata)"
}
