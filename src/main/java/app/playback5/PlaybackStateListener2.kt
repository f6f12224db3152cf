/*
 * Reacts to media controller state changes by updating the home fragment. Playing or buffering
 * marks it playing and refreshes its overlay, and an error ends playback. A stop ends playback at
 * once when offline, or after a 2.5 s delay when online. Every handled change cancels any pending
 * stop timer, except an offline stop.
 */
package app.playback5

import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import app.browse.SwitchRunnable
import app.scheduler.AndroidSchedulers
import io.reactivex.rxjava3.internal.functions.Functions
import io.reactivex.rxjava3.internal.observers.CallbackCompletableObserver
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit

public class PlaybackStateListener2 : MediaControllerCompat.Callback {
    var lastState: PlaybackStateCompat? = null
    val session: PlaybackSession

    constructor(session: PlaybackSession) {
        this.session = session
    }

    override fun onPlaybackStateChanged(state: PlaybackStateCompat) {
        val previousState = lastState
        val newState = state.state
        // Only a change of state code is handled. Repeated callbacks with the same code are
        // ignored and do not replace lastState.
        if (previousState == null || previousState.state != newState) {
            lastState = state
            val session = session
            val presenter = session.presenter
            if (newState == PlaybackStateCompat.STATE_BUFFERING || newState == PlaybackStateCompat.STATE_PLAYING) {
                session.cancelStopTimer()
                presenter.isPlaying = true
                presenter.playerOverlay.refresh()
            } else if (newState == PlaybackStateCompat.STATE_ERROR) {
                session.cancelStopTimer()
                presenter.onPlaybackEnded()
            } else if (newState == PlaybackStateCompat.STATE_STOPPED) {
                if (!session.networkManager.isConnected) {
                    presenter.onPlaybackEnded()
                } else {
                    session.cancelStopTimer()
                    // If buffering or playing follows within 2500 ms, that branch cancels this
                    // timer. Otherwise SwitchRunnable runs on the main thread.
                    session.stopTimer = io.reactivex.rxjava3.core.Completable.complete()
                        .subscribeOn(Schedulers.io())
                        .delay(2500L, TimeUnit.MILLISECONDS, Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(CallbackCompletableObserver(Functions.ON_ERROR_MISSING, SwitchRunnable(session, 7)))
                }
            } else {
                session.cancelStopTimer()
            }
        }
    }
}
