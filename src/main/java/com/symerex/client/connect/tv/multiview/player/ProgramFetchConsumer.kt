package com.symerex.client.connect.tv.multiview.player

import io.reactivex.rxjava3.functions.Consumer
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.epg.Channel
import com.symerex.client.util.TimeUtils
import java.util.concurrent.TimeUnit

/**
 * Consumer for fetching program data.
 *
 * @param playbackController The controller for handling playback.
 * @param fallbackAction The action to invoke if content rating and genre are received.
 * @param channel The channel associated with the program data.
 */
class ProgramFetchConsumer<T : Any>(
    val playbackController: MultiViewPlaybackController,
    val fallbackAction: () -> Unit, val channel: Channel
) : Consumer<T> {
    /**
     * The value must be ContentData or the cast throws.
     */
    override fun accept(value: T) {
        val programData = value as ContentData
        // fallbackAction runs only when both rating and genre are present, before the timer is set
        // up.
        if(programData.hasRatingAndGenre()) fallbackAction.invoke()

        // The difference is passed to the timer as seconds, e.g. end 1000 and now 940 give a 60
        // second wait.
        val timerCounterInMilliSeconds = programData.endTime - TimeUtils.nowSeconds()
        val onProgramFetched = {
            playbackController.channelViewModel?.clear()
            playbackController.loadProgram(channel, false)
        }
        // When the timer fires, the view model is cleared and the channel's program is loaded
        // again. A timer error is only logged.
        playbackController.timerDisposable =
            io.reactivex.rxjava3.core.Completable.timer(timerCounterInMilliSeconds, TimeUnit.SECONDS, io.reactivex.rxjava3.schedulers.Schedulers.computation())
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        /**
                         * Fetching program data from backend for current program
                         */
                        onProgramFetched()
                    },
                    { exception: Throwable ->
                        /**
                         * Handle any exceptions or errors that occur during the timer execution.
                         */
                        playbackController.log("Error running onProgramFetched: $exception")
                    }
                )
        playbackController.log("Timer started for ${channel.name} - time:$timerCounterInMilliSeconds")
    }
}
