package app.playback5

import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import java.util.concurrent.TimeUnit

/**
 * The TV's inactivity timer, one for the app. The player (BackgroundPlaybackFragment, the
 * multiview screen) starts it when playback plays and cancels it on errors and stops; when it
 * runs out, [session] is told, and the player shows the standby screen (StandbyFragment, which has
 * its own "standby_ui_timeout_sec" countdown before it stops playback).
 *
 * The timeout is the account's "standby_timer" property (ProfileManager.EXT_STANDBY_TIMER), in
 * seconds, or else the client config's "standby_timer_sec". No positive timeout means no standby.
 */
class StandbyTimer private constructor() {

    var clientConfig: ClientConfig? = null

    var profileManager: ProfileManager? = null

    /** Told (with this timer) when the timeout passes without a cancel or a new start. */
    var session: Consumer<Any>? = null

    /** The running countdown; null when no timer runs. */
    var timerObserver: Disposable? = null

    /** The timeout in seconds that [start] uses; 0 when none is set. */
    fun timeoutSeconds(): Long {
        val fromProfile = profileManager?.getExtendedProperty(ProfileManager.EXT_STANDBY_TIMER)?.trim()?.toLongOrNull()
        if (fromProfile != null && fromProfile > 0L) {
            return fromProfile
        }
        return clientConfig?.getLong("standby_timer_sec")?.coerceAtLeast(0L) ?: 0L
    }

    /** Starts the countdown again from the full timeout; without a timeout only cancels. */
    fun start() {
        cancel()
        val seconds = timeoutSeconds()
        if (seconds <= 0L) {
            return
        }
        timerObserver = Completable.timer(seconds, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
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
        private val instance = StandbyTimer()

        @JvmStatic
        fun getInstance(): StandbyTimer = instance
    }
}
