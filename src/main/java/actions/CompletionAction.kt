package actions

import com.symerex.client.connect.core.profile.ProfileListener
import rx.functions.Action0

/**
 * Runs when an (RxJava 1) Completable ends well; [kind] says whose: 6 is a periodic subscription refresh,
 * whose [listener] is then told that the refresh went through.
 */
class CompletionAction(val listener: ProfileListener?, val kind: Int) : Action0 {

    override fun call() {
        when (kind) {
            6 -> listener?.call(true)
            else -> throw IllegalStateException("CompletionAction kind $kind has no completion target")
        }
    }
}
