/*
 * Keeps a sorted list of a playback session's audio tracks and the chosen track, and lets the user
 * pick a track. At construction it reads the session's current tracks and registers a callback.
 * When the session reports a different selected track or a different sorted list, the callback
 * replaces both and notifies the listener. Picking a track saves it as JSON in shared preferences,
 * records captions, the selection and the track list on the logger, logs an event, and sends the
 * type and language to the media controller as a custom action.
 */
package app.player.tracks

import android.content.SharedPreferences
import android.os.Bundle
import android.support.v4.media.session.MediaControllerCompat
import app.media.CaptionState
import app.media.session3.PlaybackSession
import app.media2.MediaStats as MediaStats2
import app.screenlock.MobiAudioTrack
import app.garvetix.PlaybackStats
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.epg.Channel
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.log.event.media.SubtitleAudioTrackEvent
import com.symerex.client.connect.core.media.constants.MediaSessionType
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.connect.core.util.ClientUtils

class AudioTrackSelector(
    private val mediaController: MediaControllerCompat?,
    private val player: PlaybackSession?
) {

    interface AudioTrackListener {
        fun onTracksChanged()
    }

    var listener: AudioTrackListener? = null

    /**
     * Filled from the player's tracks at construction; a null session or track list gives an empty
     * list.
     */
    var tracks: List<MobiAudioTrack> = sortTracks(player?.player?.audioTracks)
        private set


    var selectedTrack: MobiAudioTrack? = player?.player?.selectedAudioTrack
        private set

    private val playerListener = object : PlaybackSession.SessionCallback {
        override fun onSeekCompleted(mediaStats: MediaStats2, playbackStats: PlaybackStats) {
        }

        override fun onBuffering(i: Int, p1: Long) {
        }

        override fun onProgress(p0: Long, p1: Long) {
        }

        override fun onCompleted() {
        }

        override fun onTracksChanged(
            audioTracks: List<MobiAudioTrack>,
            selectedTrack: MobiAudioTrack
        ) {
            // Compares against the sorted form because that is what tracks holds, so callbacks
            // that report no change are ignored and the listener hears only real changes.
            if (this@AudioTrackSelector.selectedTrack != selectedTrack
                || sortTracks(audioTracks) != tracks
            ) {
                AppLogger.getInstance().log("audio", "onAudioTracksUpdated()")
                this@AudioTrackSelector.tracks = sortTracks(audioTracks)
                this@AudioTrackSelector.selectedTrack = selectedTrack
                listener?.onTracksChanged()
            }
        }

        override fun onError(playbackStats: PlaybackStats) {
        }

        override fun onPositionChanged(position: Long) {
        }

        override fun onStopped() {
        }

        override fun onRelease() {
        }

        override fun onCatchupCompleted() {
        }

        override fun onMetadata(p0: ByteArray) {
        }

        override fun onProgramUpdated(channel: Channel, sessionType: MediaSessionType, isLive: Boolean) {
        }

        override fun onPlaybackStarted() {
        }

        override fun onPrepared() {
        }

    }

    /**
     * Runs after the property initialisers above, so playerListener is already built when it is
     * registered.
     */
    init {
        player?.addCallback(playerListener)
    }

    /**
     * Sets the selection locally at once. tracks is left as it is and listener is not called here;
     * the session callback does that if the player then reports a change.
     */
    fun selectTrack(track: MobiAudioTrack) {
        selectedTrack = track
        val preferences = AppPreferences.getInstance()
        val json = preferences.gson.toJson(track)
        val editor: SharedPreferences.Editor = preferences.editor
        editor.putString("user_preferred_audio_track", json)
        editor.apply()
        AppLogger.getInstance().mediaInfo.CCEnabled = (if (CaptionState.captionsEnabled) "yes" else "no")
        AppLogger.getInstance().mediaInfo.audioTrackSelected = (selectedTrack?.summary() ?: "")
        AppLogger.getInstance().mediaInfo.availableAudioTracks = (tracks.map { it.summary() }.toString())
        AppLogger.getInstance().logEvent(SubtitleAudioTrackEvent())
        val args = Bundle()
        // The type is sent as its enum ordinal, so the receiver must use the same enum order.
        args.putInt("audioTrackTypePreference", track.getType().ordinal)
        args.putString("audioTrackLanguagePreference", track.language)
        args.putString("audioTrackRawLanguagePreference", track.rawLanguage)
        mediaController?.transportControls?.sendCustomAction("setAudioTrackCustomAction", args)
    }

    companion object {
        private fun sortTracks(audioTracks: List<MobiAudioTrack>?): List<MobiAudioTrack> {
            if (audioTracks == null) return emptyList()

            // Put languages in a list of preferred order when sorting the tracks.
            val rankedLanguages = mutableMapOf<String, Int>().apply {
                // A code that appears more than once keeps the index of its last occurrence.
                ClientUtils.getAudioLanguageCodes().forEachIndexed { index, code ->
                    set(code, index)
                }
            }

            // Example: with ranks en=0 and fr=1, tracks [fr A, en B, de C] become [en B, fr A, de
            // C]. Unranked de sorts at Int.MAX_VALUE, and sortedBy is stable, so unranked
            // languages keep their first-seen order. On devices other than Fire TV, tracks whose
            // type is not stereo are dropped first.
            return audioTracks
                .filter { AppManager.isFireTV || it.getType().isStereoSound }
                .distinct()
                .groupBy { it.language }
                .toList()
                .sortedBy { (language, _) -> rankedLanguages[language] ?: Int.MAX_VALUE }
                .flatMap { (_, tracks) -> tracks.sortedBy { it.getType().ordinal } }
        }
    }

    /** The player session whose tracks this selects. */
    val session: PlaybackSession?
        get() = player

    /** The listener this selector registered on [session]. */
    val sessionCallback: PlaybackSession.SessionCallback
        get() = playerListener
}
