package app.media.session3

import android.util.TimingLogger
import app.player2.BasePlayer
import com.symerex.client.connect.core.media.session.authorization.AuthorizationResult
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe

/**
 * Starts a session's newly made player at [start] with [speed] and completes; when the start fails,
 * the stream sessions the authorization acquired for it are released and the error goes on.
 */
class IndicatorRole(
    val session: PlaybackSession,
    val player: BasePlayer?,
    val logger: TimingLogger?,
    val start: Long,
    val speed: Float,
    val authorization: AuthorizationResult
) : ObservableOnSubscribe<Any> {
    override fun subscribe(emitter: ObservableEmitter<Any>) {
        val starting = player
        if (starting == null) {
            emitter.onError(IllegalStateException("Could not create player"))
            return
        }
        try {
            logger?.addSplit("starting player")
            starting.startPlayback(start, speed)
            emitter.onComplete()
        } catch (e: Exception) {
            authorization.streamManager?.releaseSessions()
            emitter.onError(e)
        }
    }
}
