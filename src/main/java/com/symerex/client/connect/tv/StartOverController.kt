package com.symerex.client.connect.tv

import io.reactivex.rxjava3.core.Single
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.fragment.app.FragmentActivity
import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE
import com.symerex.client.connect.core.models.StartOverPlaybackOptionModel
import com.symerex.client.connect.tv.utils.TvSnackBar
import dispatch.DispatchingCallback
import app.playback4.PlaybackHandler
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver
import io.reactivex.rxjava3.internal.operators.single.f_2
import io.reactivex.rxjava3.schedulers.Schedulers
import player.PlayerController

/**
 * Computes start-over or catch-up options when live playback reaches PLAYING after a().
 */
class StartOverController(
    val activity: FragmentActivity,
    val playerController: PlayerController,
    val snackBar: TvSnackBar,
    val programRepository: DispatchingCallback
) {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    // Subscription for the Start over call
    var startOverSubscription: ConsumerSingleObserver<*>? = null
    var mediaController: MediaControllerCompat? = null
    var pendingStartOver = false
    var wasPlaying = false
    /**
     * Set by a() and cleared on the next PLAYING state, so each a() triggers at most one options
     * lookup.
     */
    var playbackPaused = false

    val callback = object : MediaControllerCompat.Callback() {
        override fun a() {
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

                    val currentSession = playerController.currentSession
                    // Only live sessions with program content are considered; any other session
                    // gets no lookup.
                    if (currentSession != null && currentSession.mediaType == MEDIA_TYPE.LIVE && currentSession.programContent != null) {
                        val startOverModel = StartOverPlaybackOptionModel()
                        // The model starts with no options and is filled only when replay is
                        // enabled.
                        startOverModel.optionsMap = HashMap()
                        startOverModel.optionsList = emptyList()

                        val contentData = currentSession.programContent
                        val startOverExpectedSubscription =
                            contentData.programData?.run {
                                var replayType = StartOverPlaybackOptionModel.ReplayType.NONE

                                // Start-over takes precedence when both start-over and catch-up
                                // are enabled.
                                if (is_startover_enabled) {
                                    startOverModel.optionsList = startOverModel.buildOptions(contentData)
                                    replayType = StartOverPlaybackOptionModel.ReplayType.START_OVER
                                } else if (is_catchup_enabled) {
                                    startOverModel.optionsList = startOverModel.buildOptions(contentData)
                                    replayType = StartOverPlaybackOptionModel.ReplayType.CATCHUP
                                }

                                Single.just(replayType)

                            } ?: kotlin.run {
                                Single.just(StartOverPlaybackOptionModel.ReplayType.NONE)
                            }

                        // The observer is kept so that the next PLAYING-after-a() can dispose this
                        // lookup.
                        startOverSubscription = (f_2(startOverExpectedSubscription, { })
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
}
