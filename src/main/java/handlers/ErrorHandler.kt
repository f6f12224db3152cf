package handlers

import com.symerex.client.connect.core.profile.ProfileListener
import rx.functions.Action1

/**
 * Takes an (RxJava 1) Completable's failure; [kind] says whose: 4 is a periodic subscription refresh, whose
 * [listener] is then told that the refresh failed.
 */
class ErrorHandler(val listener: ProfileListener?, val kind: Int) : Action1<Throwable> {

    override fun call(error: Throwable) {
        when (kind) {
            4 -> listener?.call(false)
            else -> throw IllegalStateException("ErrorHandler kind $kind has no error target", error)
        }
    }
}
