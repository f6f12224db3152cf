package engine

import app.screenlock.MobiAudioTrack
import com.symerex.client.mediaengine.PlayerState
import enginecore.PlayerSource

/**
 * The media engine's player, as BasePlayer drives it. Positions are in milliseconds. Calls throw
 * com.symerex.client.mediaengine.MediaException when the engine cannot do what is asked.
 */
interface Player {

    /** What the player is doing now. */
    val state: PlayerState

    fun getPlayerState(): PlayerState = state

    fun playerState(): PlayerState = state

    /** The url of the media loaded now, or null before the first load. */
    fun getCurrentUrl(): String?

    /** Lines for the debug overlay: the stream, its variant, bitrate and positions. */
    fun debugParams(): Array<String>

    /** Opens url in source and starts playing it at startPositionMs. */
    fun load(url: String?, source: PlayerSource, startPositionMs: Long)

    fun getPosition(): Long

    fun seek(positionMs: Long)

    fun pause()

    fun resume()

    /** Stops playing and lets go of the stream; the player cannot be used again. */
    fun stop()

    /** 0 (silent) to 1 (full). */
    fun setVolume(volume: Float)

    fun setAudioTrackEnabled(enabled: Boolean)

    /** Plays the audio track in the given language from now on. */
    fun setAudioTrackPreference(track: MobiAudioTrack?)

    /** Shows the closed captions in the given language, or the first ones when null. */
    fun enableClosedCaptions(language: String?)

    fun disableClosedCaptions()

    /** The token that the player's media requests carry from now on. */
    fun setAccessToken(accessToken: String?)
}
