/*
 * Each load builds a fresh ExoPlayer: a track selector from the config's bitrates, audio language
 * and MIME types, a bandwidth meter with the start bitrate, renderers with the codec order of
 * codecSelector, an HTTP source with the config's headers and user agent, and loadControl's
 * buffers. One listener object, added to the player both as player and analytics listener, turns
 * its events into calls on the session. Where the stream's window has a wall-clock start,
 * getPosition and seek convert between absolute times and the player's relative positions, and the
 * start given to load is corrected once the first source update arrives. The selector and HTTP
 * factory are kept so caption, audio and token changes reach the live player. stop is final: later
 * loads throw ERROR_STOPPED.
 */
package media.tasks

import android.app.Activity
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Timeline
import androidx.media3.common.Tracks
import androidx.media3.common.util.Util
import androidx.media3.common.Player as Media3Player
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter
import app.player2.BasePlayer
import app.screenlock.MobiAudioTrack
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.mediaengine.MediaException
import com.symerex.client.mediaengine.MobiAudioTrackType
import com.symerex.client.mediaengine.PlayerState
import engine.PlaybackConfig
import engine.Player
import enginecore.PlayerSource
import app.media2.MediaStats

/**
 * The media engine's player for one BasePlayer, on Media3's ExoPlayer: [load] builds the
 * ExoPlayer from [config] (decoder, bitrates, buffers, audio language, MIME types, request
 * headers) and reports its events to the session: playing, paused, end of media, errors, the audio tracks and each
 * new video variant. Runs on the main thread, where BasePlayer calls it.
 */
class PlaybackInstance(
    private val activity: Activity,
    val config: PlaybackConfig,
    private val session: BasePlayer
) : Player {

    /** The SKU (content id) this instance plays, for the logs. */
    var skuId: String? = null

    /**
     * The player of the last load; null before the first load and after stop. Each load releases
     * the one before it.
     */
    private var exoPlayer: ExoPlayer? = null
    /**
     * Kept from the last load so later track changes reach the live player; updateParameters does
     * nothing while this is null.
     */
    private var trackSelector: DefaultTrackSelector? = null
    /**
     * Kept so setAccessToken can change the headers of the live player's later requests.
     */
    private var dataSourceFactory: DefaultHttpDataSource.Factory? = null
    /**
     * Set only by stop and never cleared, so a stopped instance stays CLOSED.
     */
    private var stopped = false
    /** The position [load] was asked for, until the stream's window tells whether it is absolute. */
    private var pendingStartMs = 0L

    /**
     * Each callback reads exoPlayer first or needs only the session, so events are dropped once
     * stop has cleared it.
     */
    private val listener = object : Media3Player.Listener, AnalyticsListener {
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            val player = exoPlayer ?: return
            // isPlaying also turns false while buffering or at the end; a pause is reported only
            // when the player is ready and playWhenReady is off, so stalls and the end of media
            // are not taken for pauses.
            if (isPlaying) {
                session.onPlaying()
            } else if (player.playbackState == Media3Player.STATE_READY && !player.playWhenReady) {
                session.onPaused2()
            }
        }

        override fun onTimelineChanged(timeline: Timeline, reason: Int) {
            val player = exoPlayer ?: return
            // Only a source update acts, and only while a start is pending; a start of 0 is never
            // corrected.
            if (reason != Media3Player.TIMELINE_CHANGE_REASON_SOURCE_UPDATE || pendingStartMs <= 0L) return
            val windowStart = windowStartMs(player)
            // A window with a wall-clock start (EXT-X-PROGRAM-DATE-TIME) took an absolute start position.
            if (windowStart != C.TIME_UNSET) player.seekTo(Math.max(0L, pendingStartMs - windowStart))
            // Cleared after the first source update whether or not it seeked, so later playlist
            // refreshes never seek again.
            pendingStartMs = 0L
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            if (config.engineConfig.debugLogging) {
                logInfo("playback state $playbackState")
            }
            if (playbackState == Media3Player.STATE_ENDED) {
                session.onEndOfMedia()
            }
        }

        override fun onTracksChanged(tracks: Tracks) {
            // The stream's audio tracks and the one playing (none yet: the one the config prefers, else the first), which
            // the session's track choice reads (BasePlayer.audioTracks) and its listeners are told of.
            val groups = tracks.groups.filter { it.type == C.TRACK_TYPE_AUDIO }
            // A stream without audio groups leaves the session's tracks as they were.
            if (groups.isEmpty()) return
            // Each group is named by its first format only.
            val audioTracks = groups.map { audioTrack(it.getTrackFormat(0)) }
            val preferred = config.preferredAudioTrack?.language?.let { Util.normalizeLanguageCode(it) }
            // indexOfFirst gives -1 when no group is selected, and getOrNull(-1) is null, so the
            // preferred language, then the first track, is taken.
            val selected = audioTracks.getOrNull(groups.indexOfFirst { it.isSelected })
                ?: audioTracks.firstOrNull { it.language == preferred } ?: audioTracks[0]
            session.audioTracks = audioTracks
            session.selectedAudioTrack = selected
            for (callback in session.listeners) callback.onTrackListChanged(audioTracks, selected)
        }

        override fun onPlayerError(error: PlaybackException) {
            AppLogger.getInstance().error(TAG, "playback error {}: {}", error.errorCodeName, error.message)
            // Media3's integer error code is widened to the session's Long code.
            session.onMediaError(error.message, error.errorCodeName, error.errorCode.toLong())
        }

        override fun onVideoInputFormatChanged(
            eventTime: AnalyticsListener.EventTime,
            format: Format,
            decoderReuseEvaluation: DecoderReuseEvaluation?
        ) {
            // Variant reports need the tracker that SourceListener sets before the stream loads.
            if (session.playbackTracker != null && format.bitrate != Format.NO_VALUE) {
                session.updateMediaStats(
                    MediaStats(videoVariant = format.id.orEmpty(), videoBitrate = format.bitrate.toLong(), streamInfo = Format.toLogString(format), timestamp = System.currentTimeMillis())
                )
            }
        }
    }

    /** A track of the stream as the session names it: its language, and surround or stereo, described or not. */
    private fun audioTrack(format: Format): MobiAudioTrack {
        // More than two channels counts as surround; an unknown count (Format.NO_VALUE, -1) counts
        // as stereo.
        val surround = format.channelCount > 2
        val described = format.roleFlags and C.ROLE_FLAG_DESCRIBES_VIDEO != 0
        val type = when {
            described && surround -> MobiAudioTrackType.DES_SURROUND
            described -> MobiAudioTrackType.DES_STEREO
            surround -> MobiAudioTrackType.SURROUND
            else -> MobiAudioTrackType.STEREO
        }
        return MobiAudioTrack(format.language, type, format.language)
    }

    /**
     * Idle, ended, stopped or never loaded all read as CLOSED; otherwise playWhenReady alone
     * decides, so a buffering player reads as PLAY.
     */
    override val state: PlayerState
        get() {
            val player = exoPlayer
            if (player == null || stopped) return PlayerState.CLOSED
            val playbackState = player.playbackState
            if (playbackState == Media3Player.STATE_IDLE || playbackState == Media3Player.STATE_ENDED) {
                return PlayerState.CLOSED
            }
            return if (player.playWhenReady) PlayerState.PLAY else PlayerState.PAUSED
        }

    fun logInfo(message: String?) {
        AppLogger.getInstance().info(TAG, message)
    }

    override fun load(url: String?, source: PlayerSource, startPositionMs: Long) {
        // Both checks throw before the current player is touched, so a failed load leaves it
        // playing.
        if (url.isNullOrEmpty()) {
            throw MediaException(ERROR_NO_MEDIA, "no media url to play", "load")
        }
        if (stopped) {
            throw MediaException(ERROR_STOPPED, "player is stopped", "load")
        }
        // The old player is released before the new one is built; the listener object remains on
        // it, but its callbacks read exoPlayer, which is about to point at the new player.
        exoPlayer?.release()
        val context = activity.applicationContext
        val selector = DefaultTrackSelector(context)
        val parameters = selector.buildUponParameters()
            // Captions stay off until enableClosedCaptions().
            .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
        // A bitrate of zero or less leaves the selector's default bound.
        if (config.maxBitrate > 0) parameters.setMaxVideoBitrate(config.maxBitrate)
        if (config.minBitrate > 0) parameters.setMinVideoBitrate(config.minBitrate)
        val audioLanguage = config.preferredAudioTrack?.language
        if (audioLanguage != null) parameters.setPreferredAudioLanguage(audioLanguage)
        val mimeTypes = config.mediaAttributes?.videoMimeTypePreferences
        if (!mimeTypes.isNullOrEmpty()) {
            parameters.setPreferredVideoMimeTypes(*mimeTypes.toTypedArray())
        }
        selector.setParameters(parameters)

        val bandwidthMeter = DefaultBandwidthMeter.Builder(context)
        // Without a start bitrate the meter keeps its own initial estimate.
        if (config.startBitrate > 0) bandwidthMeter.setInitialBitrateEstimate(config.startBitrate.toLong())

        val renderers = DefaultRenderersFactory(context)
            .setEnableDecoderFallback(true)
            .setMediaCodecSelector(codecSelector())

        val httpFactory = DefaultHttpDataSource.Factory()
            .setAllowCrossProtocolRedirects(true)
            .setDefaultRequestProperties(config.requestHeaders)
        // The user agent becomes "product/version"; without a product the factory's default is
        // kept.
        val product = config.engineConfig.product
        if (product != null) {
            httpFactory.setUserAgent(product + "/" + config.engineConfig.version)
        }

        val player = ExoPlayer.Builder(context, renderers)
            .setTrackSelector(selector)
            .setBandwidthMeter(bandwidthMeter.build())
            .setLoadControl(loadControl())
            .setMediaSourceFactory(DefaultMediaSourceFactory(httpFactory))
            .build()
        exoPlayer = player
        trackSelector = selector
        dataSourceFactory = httpFactory
        player.addListener(listener)
        player.addAnalyticsListener(listener)
        val surfaceView = source.getSurfaceView()
        if (surfaceView != null) {
            player.setVideoSurfaceView(surfaceView)
        }
        // Recorded before prepare so the first source update can still turn an absolute start into
        // a window-relative seek.
        pendingStartMs = startPositionMs
        player.setMediaItem(MediaItem.fromUri(url), startPositionMs)
        // Set before prepare so playback starts as soon as enough is buffered.
        player.playWhenReady = true
        player.prepare()
        logInfo("loading $url at $startPositionMs ms")
    }

    /**
     * Hardware decoders first unless the config turns them off; a decoder named by the config is
     * tried before the others.
     */
    private fun codecSelector(): MediaCodecSelector {
        val preferred = config.videoDecoder
        val base = if (config.useHardwareDecoder) MediaCodecSelector.DEFAULT else MediaCodecSelector.PREFER_SOFTWARE
        // Without a named decoder the base order is used as it is.
        if (preferred.isNullOrEmpty()) return base
        return MediaCodecSelector { mimeType, requiresSecureDecoder, requiresTunnelingDecoder ->
            val decoders = base.getDecoderInfos(mimeType, requiresSecureDecoder, requiresTunnelingDecoder)
            // For example, decoders [a, b, c] with "c" preferred become [c, a, b]; a name that no
            // decoder has leaves the order unchanged.
            decoders.filter { it.name == preferred } + decoders.filter { it.name != preferred }
        }
    }

    /** The media policy's buffer limits, where they are set and consistent. */
    private fun loadControl(): DefaultLoadControl {
        val builder = DefaultLoadControl.Builder()
        val policy = config.mediaAttributes
        // The minimum must be at least the after-rebuffer default and the maximum at least the
        // minimum; any other policy keeps all default durations.
        if (policy != null &&
            policy.minBufferMs >= DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS &&
            policy.maxBufferMs >= policy.minBufferMs
        ) {
            builder.setBufferDurationsMs(
                policy.minBufferMs,
                policy.maxBufferMs,
                DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_MS,
                DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS
            )
        }
        return builder.build()
    }

    /**
     * For calls that cannot be ignored without a stream; pause, setVolume and getPosition do
     * nothing or return 0 instead.
     */
    private fun requirePlayer(action: String): ExoPlayer =
        exoPlayer ?: throw MediaException(ERROR_NOT_LOADED, "no stream is loaded", action)

    /**
     * The wall-clock time (ms) of the current window's start when its stream tells it (live and catch-up
     * playlists carry EXT-X-PROGRAM-DATE-TIME), else C.TIME_UNSET: positions of such a window are absolute
     * times, as the live and catch-up players read and seek them; other streams' positions are relative.
     */
    private fun windowStartMs(player: ExoPlayer): Long {
        val timeline = player.currentTimeline
        // An empty timeline or a placeholder window, before the playlist is read, gives no
        // wall-clock start.
        if (timeline.isEmpty) return C.TIME_UNSET
        val window = timeline.getWindow(player.currentMediaItemIndex, Timeline.Window())
        return if (window.isPlaceholder) C.TIME_UNSET else window.windowStartTimeMs
    }

    override fun getPosition(): Long {
        val player = exoPlayer ?: return 0L
        val windowStart = windowStartMs(player)
        // For example, window start 1_700_000_000_000 and position 60_000 report
        // 1_700_000_060_000.
        return if (windowStart == C.TIME_UNSET) player.currentPosition else windowStart + player.currentPosition
    }

    override fun getCurrentUrl(): String? = exoPlayer?.currentMediaItem?.localConfiguration?.uri?.toString()

    override fun seek(positionMs: Long) {
        val player = requirePlayer("seek")
        val windowStart = windowStartMs(player)
        // The inverse of getPosition: an absolute 1_700_000_060_000 in that window seeks to
        // 60_000, and times before the window clamp to 0.
        player.seekTo(if (windowStart == C.TIME_UNSET) positionMs else Math.max(0L, positionMs - windowStart))
    }

    override fun pause() {
        // Without a player a pause is ignored, while resume throws ERROR_NOT_LOADED.
        exoPlayer?.pause()
    }

    override fun resume() {
        requirePlayer("resume").play()
    }

    override fun stop() {
        val player = exoPlayer
        // Marked stopped, and the session released, even when nothing was loaded.
        stopped = true
        if (player != null) {
            // Listeners come off before stop so the teardown's state changes never reach the
            // session.
            player.removeListener(listener)
            player.removeAnalyticsListener(listener)
            player.stop()
            player.release()
            exoPlayer = null
        }
        logInfo("stopped $skuId")
        session.release()
    }

    override fun setVolume(volume: Float) {
        exoPlayer?.volume = volume
    }

    private fun updateParameters(change: (DefaultTrackSelector.Parameters.Builder) -> Unit) {
        // Before the first load there is no selector, and the change is dropped.
        val selector = trackSelector ?: return
        val builder = selector.buildUponParameters()
        change(builder)
        selector.setParameters(builder)
    }

    override fun setAudioTrackEnabled(enabled: Boolean) {
        updateParameters { it.setTrackTypeDisabled(C.TRACK_TYPE_AUDIO, !enabled) }
    }

    override fun setAudioTrackPreference(track: MobiAudioTrack?) {
        // Stored in the config as well, so the next load and the next track change prefer it.
        config.preferredAudioTrack = track
        updateParameters { it.setPreferredAudioLanguage(track?.language) }
    }

    override fun enableClosedCaptions(language: String?) {
        updateParameters {
            it.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
            it.setPreferredTextLanguage(language)
        }
    }

    override fun disableClosedCaptions() {
        updateParameters { it.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true) }
    }

    override fun setAccessToken(accessToken: String?) {
        if (accessToken == null) {
            // A null token removes the header rather than sending an empty one.
            config.requestHeaders.remove(AUTHORIZATION)
        } else {
            config.requestHeaders[AUTHORIZATION] = "Bearer $accessToken"
        }
        // Streams opened from now on carry the new header.
        dataSourceFactory?.setDefaultRequestProperties(config.requestHeaders)
    }

    override fun debugParams(): Array<String> {
        // Empty without a player, including after stop.
        val player = exoPlayer ?: return arrayOf()
        val format = player.videoFormat
        return arrayOf(
            "sku: $skuId",
            "state: $state",
            "video: " + (if (format == null) "none" else Format.toLogString(format)),
            "position: " + player.currentPosition + " ms, buffered: " + player.bufferedPosition + " ms"
        )
    }

    override fun toString(): String = "PlaybackInstance(sku=$skuId, state=$state)"

    companion object {
        private const val TAG = "PlaybackInstance"
        private const val AUTHORIZATION = "Authorization"

        /** MediaException codes of the engine's own failures. */
        const val ERROR_NO_MEDIA = 404L
        /**
         * Thrown by requirePlayer when no stream is loaded.
         */
        const val ERROR_NOT_LOADED = 409L
        /**
         * Thrown by load once stop has run.
         */
        const val ERROR_STOPPED = 410L
    }
}
