package dispatcher

import app.media.session3.PlaybackSession
import app.player2.BasePlayer
import app.player2.EmptyPlaybackListener
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe

/**
 * The first step of a session's restart (kind 1, the only kind created): stops the session's
 * current player and completes once the player reports that it stopped. Without a player it
 * completes at once.
 */
class PlaybackRequestDispatch(val kind: Int, val session: PlaybackSession, val player: BasePlayer?) : ObservableOnSubscribe<Any> {
    override fun subscribe(emitter: ObservableEmitter<Any>) {
        val stopping = player
        if (stopping == null) {
            emitter.onComplete()
            return
        }
        val listener = object : EmptyPlaybackListener() {
            override fun onStopped2() {
                stopping.removeListener(this)
                emitter.onComplete()
            }
        }
        stopping.addListener(listener)
        emitter.setCancellable { stopping.removeListener(listener) }
        stopping.stopPlayback2()
    }
}
