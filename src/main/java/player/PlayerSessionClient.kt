package player

import app.media.session3.BlockableFragment

/**
 * A screen that owns a player session: the session asks it whether playback may go on. While
 * playback is not allowed, interaction with the session is blocked.
 */
interface PlayerSessionClient : BlockableFragment {
    fun checkPlaybackAllowed(): Boolean

    override fun isInteractionBlocked(): Boolean = !checkPlaybackAllowed()
}
