package handlers

import com.symerex.client.connect.core.profile.ProfileListener
import io.reactivex.rxjava3.functions.Consumer

/**
 * Takes a Completable's failure; [kind] says whose: 4 is a periodic subscription refresh, whose
 * [listener] is then told that the refresh failed.
 */
class ErrorHandler(val listener: ProfileListener?, val kind: Int) : Consumer<Throwable> {

    override fun accept(error: Throwable) {
        when (kind) {
            4 -> listener?.call(false)
            else -> throw IllegalStateException("ErrorHandler kind $kind has no error target", error)
        }
    }
}
