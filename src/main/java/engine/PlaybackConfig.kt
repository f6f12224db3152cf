package engine

import app.screenlock.MobiAudioTrack
import enginecore.EngineConfig
import okhttp3.OkHttpClient

/**
 * How one player plays: who it plays for ([engineConfig]), the headers its media requests carry,
 * the HTTP client, and the decoder, bitrate and track choices. A bitrate of 0 leaves the choice to
 * the engine.
 */
class PlaybackConfig(
    val engineConfig: EngineConfig,
    val requestHeaders: MutableMap<String, String>,
    val httpClient: OkHttpClient
) {
    var useHardwareDecoder: Boolean = true

    /** In bits per second. */
    var maxBitrate: Int = 0
    var minBitrate: Int = 0
    var startBitrate: Int = 0

    /** The name of the video decoder to prefer, null for the engine's own choice. */
    var videoDecoder: String? = null

    var preferredAudioTrack: MobiAudioTrack? = null

    /** What the device can decode, as the media server is told. */
    var deviceCapabilities: String? = null

    /** The media policy: buffer limits and preferred video MIME types. */
    var mediaAttributes: app.media.MediaConfig? = null
}
