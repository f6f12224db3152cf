package actions

import com.symerex.client.connect.core.profile.ProfileListener
import io.reactivex.rxjava3.functions.Action

/**
 * Runs when a Completable ends well; [kind] says whose: 6 is a periodic subscription refresh,
 * whose [listener] is then told that the refresh went through.
 */
class CompletionAction(val listener: ProfileListener?, val kind: Int) : Action {

    override fun run() {
        when (kind) {
            6 -> listener?.call(true)
            else -> throw IllegalStateException("CompletionAction kind $kind has no completion target")
        }
    }
}
