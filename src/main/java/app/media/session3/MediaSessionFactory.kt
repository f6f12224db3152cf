package app.media.session3

import android.app.Activity
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.symerex.client.connect.core.media.constants.MediaSessionType

/**
 * The player sessions alive now: each PlaybackSession adds itself when it is built, so screens
 * holding only a media controller's token can find the session behind it.
 */
object MediaSessionFactory {

    /** A handle on a player session: the session, and its release (see [SessionHandleImpl]). */
    interface MediaSessionHolder {
        val session: PlaybackSession

        fun release()
    }

    /** Hears player sessions come and go (NielsenMediaTracker tracks the main one). */
    interface SessionListener {
        /** [session] was built and registered. */
        fun onSessionCreated(session: PlaybackSession)

        /** [session] was released and unregistered. */
        fun onSessionRemoved(session: PlaybackSession)
    }

    @JvmField
    val sessions: MutableList<PlaybackSession> = ArrayList()

    /** Told of every [register] and [unregister]; NielsenMediaTracker adds itself when built. */
    @JvmField
    val listeners: ArrayList<SessionListener> = ArrayList()

    @JvmStatic
    fun register(session: PlaybackSession) {
        synchronized(sessions) {
            sessions.add(session)
        }
        ArrayList(listeners).forEach { it.onSessionCreated(session) }
    }

    @JvmStatic
    fun unregister(session: PlaybackSession) {
        synchronized(sessions) {
            sessions.remove(session)
        }
        ArrayList(listeners).forEach { it.onSessionRemoved(session) }
    }

    /** The session whose media session has this token, or null. */
    @JvmStatic
    fun findSession(token: MediaSessionCompat.Token?): PlaybackSession? {
        if (token == null) return null
        synchronized(sessions) {
            return sessions.firstOrNull { it.mediaSession.sessionToken == token }
        }
    }

    @JvmStatic
    fun findSession(controller: MediaControllerCompat?): PlaybackSession? = findSession(controller?.sessionToken)

    /**
     * Stops the playback of every live session (the logout's first step, as the older factory's stopAllSessions);
     * the sessions stay with the screens that made them (the TV main screen plays in its own again after the next
     * sign-in) and go when those screens release them. Completes once the stops are sent.
     */
    @JvmStatic
    fun releaseAll(): io.reactivex.rxjava3.core.Completable = io.reactivex.rxjava3.core.Completable.fromAction {
        val live = synchronized(sessions) { ArrayList(sessions) }
        live.forEach { it.mediaController.transportControls.stop() }
    }

    /**
     * Builds a player session of [sessionType] showing in [layout] (an inline or multiview tile);
     * the fragment whose view holds the layout hears its events and must be a [BlockableFragment].
     * The session registers itself; the returned handle releases it.
     */
    @JvmStatic
    fun create(activity: Activity, layout: FrameLayout, tag: String, sessionType: MediaSessionType): SessionHandleImpl =
        SessionHandleImpl(PlaybackSession(activity, layout, tag, sessionType,
            FragmentManager.findFragment<Fragment>(layout) as BlockableFragment))
}
