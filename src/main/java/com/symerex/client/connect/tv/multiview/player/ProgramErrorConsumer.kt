package com.symerex.client.connect.tv.multiview.player

import io.reactivex.rxjava3.functions.Consumer

/**
 * Consumer for handling errors during program data retrieval.
 * Accepts any subtype of `Any` as input values.
 *
 * @param playbackController The controller for handling playback.
 * @param fallbackAction The action to invoke in case of an error.
 */
class ProgramErrorConsumer<T : Any>(
    val playbackController: MultiViewPlaybackController,
    val fallbackAction: () -> Unit
) : Consumer<T> {
    /**
     * Every failure is logged, then the fallback runs. Nothing is retried here.
     */
    override fun accept(value: T) {
        playbackController.log("Error getting program data :$value")
        fallbackAction.invoke()
    }
}
