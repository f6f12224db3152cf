package app.browse

import app.media.session3.SessionHandleImpl
import io.reactivex.rxjava3.functions.Action

/**
 * Run when the subscription that handed out a player session is disposed: the session (a
 * [SessionHandleImpl], kind 12, as content.ContentSupplier's multiview source builds it) is
 * released, so the session lives only as long as its subscriber.
 */
class SessionDisposer(private val target: Any, private val kind: Int) : Action {
    override fun run() {
        when (kind) {
            12 -> (target as SessionHandleImpl).release()
            else -> throw IllegalArgumentException("SessionDisposer kind $kind")
        }
    }
}
