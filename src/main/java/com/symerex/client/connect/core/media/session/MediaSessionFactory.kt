package com.symerex.client.connect.core.media.session

import actions.CoreActions
import android.support.v4.media.session.MediaSessionCompat
import mediasession.MediaSession
import rx.Completable
import rx.Observable
import scheduling.AppSchedulers

object MediaSessionFactory {
    interface MediaSessionHolder {
        /**
         * Returns the [MediaSession] held by this object.
         */
        val session: MediaSession

        /**
         * Releases the [session].
         */
        fun release()
    }

    // Active player sessions.
    val sessions: MutableList<MediaSession> = ArrayList()
    val listeners: MutableList<MediaSessionListener> = ArrayList()

    // Finds the session whose token equals the given one.
    fun findSessionByToken(token: MediaSessionCompat.Token): MediaSession? {
        // Iterates over a copy, so sessions added or removed during the search cannot break the
        // loop.
        for (session in ArrayList(sessions)) {
            if (session.mediaSessionCompat.sessionToken == token) return session
        }
        return null
    }

    /**
     * Stops every active session.
     */
    fun stopAllSessions(): Completable {
        // The session list is copied when this method is called, so sessions added after that call
        // are not stopped by the returned Completable.
        return Completable.s(
            Completable.g(Completable.i(CoreActions(5)))
                .a(Observable.from(ArrayList(sessions)))
                .flatMapCompletable(MediaSessionStopper)).D(AppSchedulers.scheduler())
    }

    //  observable to handle events for mediasessions
    interface MediaSessionListener {
        /**
         * Called when a session is added.
         *
         * @param session
         */
        fun onSessionAdded(session: MediaSession)

        /**
         * Called when a session is removed.
         *
         * @param session
         */
        fun onSessionRemoved(session: MediaSession)
    }
}
