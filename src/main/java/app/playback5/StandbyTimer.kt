package app.playback5

import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import java.util.concurrent.TimeUnit
import app.scheduler.AndroidSchedulers

/**
 * The TV player's standby timer, one for the app: [start] (when playback reaches PLAYING) runs it
 * for the client config's "standby_timeout_minutes"; when it runs out the player screen's
 * [session] callback is told (it asks whether anyone is still watching). A timeout of 0 or less
 * leaves the timer off. [cancel] stops it (errors, the screen going away, user activity).
 */
class StandbyTimer private constructor() {

    var clientConfig: ClientConfig? = null

    /** The profile the timer runs for, set by the player screen with the config. */
    var profileManager: ProfileManager? = null

    /** Told when the standby time ran out. */
    var session: Consumer<Any>? = null

    /** The running timer, null while none runs. */
    var timerObserver: Disposable? = null

    val timer: Disposable?
        get() = timerObserver

    fun start() {
        cancel()
        val minutes = clientConfig?.getLong(TIMEOUT_KEY) ?: 0L
        if (minutes <= 0L) return
        timerObserver = Completable.timer(minutes, TimeUnit.MINUTES, AndroidSchedulers.mainThread())
            .subscribe {
                timerObserver = null
                session?.accept(this)
            }
    }

    fun cancel() {
        timerObserver?.dispose()
        timerObserver = null
    }

    companion object {
        const val TIMEOUT_KEY = "standby_timeout_minutes"

        private val instance = StandbyTimer()

        @JvmStatic
        fun getInstance(): StandbyTimer = instance
    }
}
