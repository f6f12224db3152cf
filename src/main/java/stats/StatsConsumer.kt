package stats

import android.view.View
import app.playback5.BackgroundPlaybackFragment
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.mediaengine.PlayerBufferingCause
import io.reactivex.rxjava3.functions.Consumer

/**
 * The background player's buffering delay (kind 3, the only kind created): once the buffering has
 * lasted its delay, the loading indicator shows, and the cause is logged.
 */
class StatsConsumer(val kind: Int, val fragment: BackgroundPlaybackFragment, val cause: PlayerBufferingCause?) : Consumer<Long> {
    override fun accept(ticks: Long) {
        AppLogger.getInstance().debug("BackgroundPlaybackFragment", "buffering ({}), showing the loading indicator", cause)
        fragment.delayedPlaybackSubscription = null
        fragment.loadingIndicator.visibility = View.VISIBLE
    }
}
