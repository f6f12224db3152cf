package playback

import androidx.media3.common.Metadata

/** One item of timed metadata that playback met in the stream (the Metadata a renderer passed on). */
class PlaybackItem(@JvmField val metadata: Metadata)
