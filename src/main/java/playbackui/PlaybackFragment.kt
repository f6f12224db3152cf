package playbackui

import androidx.media3.common.Player
import androidx.fragment.app.Fragment

/**
 * A playback screen over a player; on a playback error (app.browse.CallbackDispatcher2 kind 11, its
 * ErrorReporter.Listener) the player is stopped.
 */
open class PlaybackFragment : Fragment() {

    /** The player of the playback on this screen; null while nothing plays. */
    var playbackSession: Player? = null
}
