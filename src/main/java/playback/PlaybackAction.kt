package playback

import app.media.PlaybackSession
import io.reactivex.rxjava3.functions.Action

/**
 * A step on the player session on screen, chosen by [kind]. Kind 1 (app.alerts.EanAlertSupplier kind 0, before an
 * emergency alert is shown) records what plays now, with its position, so that playback can be resumed after the
 * alert.
 */
class PlaybackAction(val kind: Int) : Action {

    override fun run() {
        when (kind) {
            1 -> PlaybackSession.getInstance().updateExperience(true)
            else -> throw IllegalStateException("No playback action of kind $kind")
        }
    }
}
