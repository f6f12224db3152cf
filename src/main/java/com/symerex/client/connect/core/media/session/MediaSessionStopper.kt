/*
 * Stops the session's player and clears the app-wide playing flag, then returns a Completable
 * built from a StopSessionAction for that session.
 */
package com.symerex.client.connect.core.media.session

import com.symerex.client.connect.core.lifecycle.LifecycleTracker as AppStateTracker
import mediasession.MediaSession
import mediasession.StopSessionAction
import rx.Completable

internal object MediaSessionStopper : (MediaSession) -> Completable {

    override fun invoke(session: MediaSession): Completable {
        // These steps run as soon as invoke is called, before anyone subscribes to the returned
        // Completable.
        session.player.stop()
        AppStateTracker.getInstance().playing = false
        return Completable.r(StopSessionAction(session))
    }
}
