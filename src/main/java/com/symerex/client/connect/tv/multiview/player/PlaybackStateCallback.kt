package com.symerex.client.connect.tv.multiview.player

import io.reactivex.rxjava3.core.ObservableEmitter
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import app.epg.EpgScreenBinding
import com.symerex.client.connect.core.epg.Channel
import com.symerex.client.connect.core.media.params.PlaybackConfiguration

/**
 * Handles the playback states during media playback.
 *
 * @property stateSubject The subject to notify about playback state changes.
 * @property binding The binding holding the channel views.
 * @property playbackController The controller for handling playback.
 * @property configuration The configuration for playback.
 * @property channel The channel being played.
 */
class PlaybackStateCallback(
    val stateSubject: ObservableEmitter<PlaybackStateCompat>,
    val binding: EpgScreenBinding,
    val playbackController: MultiViewPlaybackController,
    val configuration: PlaybackConfiguration,
    val channel: Channel
) : MediaControllerCompat.Callback() {

    var buffering = false

    /**
     * Every state is forwarded to stateSubject before the views change.
     */
    override fun onPlaybackStateChanged(state: PlaybackStateCompat) {
        state.run {
            stateSubject.onNext(this)
            val controller = playbackController
            val view = binding
            when (state.state) {
                // Reaching playing sets buffering, which the stopped branch requires before it
                // resets the surface.
                PlaybackStateCompat.STATE_PLAYING -> {
                    view.container.visibility = View.VISIBLE
                    view.progress.visibility = View.GONE
                    buffering = true
                }

                // A stop only resets the surface once after playing. Further stops are ignored
                // until playing is reached again.
                PlaybackStateCompat.STATE_STOPPED -> if (buffering) {
                    controller.resetSurface(view.container)
                    view.progress.visibility = View.GONE
                    buffering = false
                }

                PlaybackStateCompat.STATE_ERROR -> {
                    buffering = false
                    view.progress.visibility = View.GONE
                    // The code is read as unsigned 32-bit, so a negative Int becomes its positive
                    // long value, e.g. -1 becomes 4294967295, and can match the long constant
                    // below.
                    val errNum = state.errorCode.toUInt().toLong()
                    controller.errorReporter.setMediaError(errNum.toString())

                    // Only this code, with hardware decoding preferred, retries the same channel
                    // with hardware decoding off. Every other error completes the subject.
                    if (configuration.preferredDecoder == PlaybackConfiguration.PreferredDecoder.HARDWARE && errNum == 2147614721L) {
                        //Fallback to the software decoder
                        controller.hardwareDecoderEnabled = false
                        controller.resetSurface(view.container)
                        controller.playChannel(view, channel)
                    } else {
                        stateSubject.onComplete()
                    }
                }
            }
        }
    }
}
