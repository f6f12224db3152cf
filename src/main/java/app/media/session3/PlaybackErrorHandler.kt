package app.media.session3

import io.reactivex.rxjava3.functions.Consumer

/**
 * Takes the errors of a session's authorization and playback start chains: the session's state
 * machine reports them (an ERROR playback state with the error's message and codes) and stops.
 */
class PlaybackErrorHandler(val session: PlaybackSession) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        session.stateMachine.handleException(error)
    }

    /** [accept], under the name the deferred error hand-off (app.dispatch4.DeferredAction kind 1) calls. */
    fun onError(error: Throwable) = accept(error)
}
