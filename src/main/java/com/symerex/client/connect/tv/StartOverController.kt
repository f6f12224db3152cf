package com.symerex.client.connect.tv

import io.reactivex.rxjava3.core.Single
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.fragment.app.FragmentActivity
import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE
import com.symerex.client.connect.core.models.StartOverPlaybackOptionModel
import com.symerex.client.connect.tv.utils.TvSnackBar
import app.media.PlaybackSession
import app.playback4.PlaybackHandler
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Computes start-over or catch-up options when live playback reaches PLAYING after a().
 */
class StartOverController(
    val activity: FragmentActivity,
    val session: PlaybackSession,
    val snackBar: TvSnackBar,
    val onResume: () -> Unit
) {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    // Subscription for the Start over call
    var startOverSubscription: ConsumerSingleObserver<*>? = null
    var mediaController: MediaControllerCompat? = null
    var pendingStartOver = false
    var wasPlaying = false

    /** The start-over snack bar (its button hides it: nav.ClickHandler kind 4). */
    val startOverView: TvSnackBar
        get() = snackBar

    /** Who plays the start-over option picked from the snack bar: the TV main screen ([Listener.host]). */
    var listener: Listener? = null

    class Listener(val host: Any)
    /**
     * Set by onSessionReady() and cleared on the next PLAYING state, so each session triggers at
     * most one options lookup.
     */
    var playbackPaused = false

    val callback = object : ReplayObserver() {
        override fun onSessionReady() {
            playbackPaused = true
        }

        override fun onPlaybackStateChanged(state: PlaybackStateCompat) {
            if (playbackPaused) {
                if (state.state == PlaybackStateCompat.STATE_PLAYING) {
                    playbackPaused = false

                    // Disposes any earlier lookup so only the latest result reaches the handler.
                    if (startOverSubscription != null) {
                        startOverSubscription?.dispose()
                        startOverSubscription = null
                    }

                    val currentSession = session.playerState
                    // Only live sessions with program content are considered; any other session
                    // gets no lookup.
                    if (currentSession != null && currentSession.mediaType == MEDIA_TYPE.LIVE && currentSession.programContent != null) {
                        val startOverModel = StartOverPlaybackOptionModel()
                        // The model starts with no options and is filled only when replay is
                        // enabled; start-over takes precedence when both start-over and catch-up
                        // are enabled.
                        val contentData = currentSession.programContent
                        // The model's lookup is an RxJava 1 Single: it runs on the io scheduler below.
                        val startOverExpectedSubscription = Single.fromCallable {
                            startOverModel.fetchReplayOptions(contentData).toBlocking().value()
                        }

                        // The observer is kept so that the next PLAYING-after-a() can dispose this
                        // lookup.
                        startOverSubscription = (startOverExpectedSubscription.doOnError { }
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                PlaybackHandler(this, startOverModel, currentSession, 3))
                            {

                            }) as ConsumerSingleObserver<*>
                    }
                }
            }
        }
    }

    /** When the options were last refreshed, in the player's clock (seconds). */
    var refreshTime = 0L

    /** The player of this controller's session. */
    val player get() = session.player

    /**
     * The playback state callback that looks up the replay options; their result handler
     * (PlaybackHandler kind 3) reaches the controller through it.
     */
    abstract inner class ReplayObserver : MediaControllerCompat.Callback() {
        val controller get() = this@StartOverController
    }

    /** The target of DispatchingCallback kind 5, which sets its controller's refreshTime. */
    inner class Refresher {
        val controller get() = this@StartOverController
    }
}
