package app.playback5

import com.symerex.client.connect.core.AppManager
import io.reactivex.rxjava3.functions.Consumer

/**
 * The background player's watchers: kind 0 is the buffering timeout (the network error screen
 * shows, MED code 8); kind 1 hears the in-home status: a user restricted out of home loses the
 * playback, and coming home starts it again.
 */
class SeriesCallback(val fragment: BackgroundPlaybackFragment, val kind: Int) : Consumer<Any> {
    override fun accept(value: Any) {
        when (kind) {
            0 -> {
                fragment.playbackTimeoutSubscription = null
                fragment.showNetworkTimeoutError(TIMEOUT_CODE, "buffering timeout")
            }
            else -> {
                val inHome = value as Boolean
                if (!inHome && AppManager.dependencies.profileManager.isUserRestrictedInOOH()) {
                    fragment.stopPlayback()
                } else if (inHome && fragment.getCurrentContent() == null) {
                    PlaybackHelper(fragment.navigator, fragment.mainController).restartPlayback(false)
                }
            }
        }
    }

    companion object {
        const val TIMEOUT_CODE = 8
    }
}
