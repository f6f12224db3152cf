package app.media.session3

/**
 * A screen's handle on the player session it created (app.media.PlaybackSession.createSession):
 * the session, and its release when the screen's view goes.
 */
class SessionHandleImpl(override val session: PlaybackSession) : MediaSessionFactory.MediaSessionHolder {

    /**
     * Stops the session's player, releases its media session and, when it is the session on
     * screen, clears the app-wide handle. A second call does nothing.
     */
    override fun release() {
        if (session.released) return
        session.released = true
        session.stateMachine.updates?.dispose()
        session.player?.stopPlayback2()
        session.mediaSession.isActive = false
        session.mediaSession.release()
        MediaSessionFactory.unregister(session)
        val appWide = app.media.PlaybackSession.getInstance()
        if (appWide.session === session) {
            appWide.session = null
        }
    }
}
