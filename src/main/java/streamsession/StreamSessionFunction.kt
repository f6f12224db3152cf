package streamsession

import android.app.Activity
import app.content2.PlaybackChain
import app.player2.ContentProgress
import com.symerex.client.connect.core.datasources.ContentData
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.functions.Function

/**
 * Steps of a playback start chosen by [kind], run for the screen [activity]. Kind 9: the resolved
 * item passes the checks that come before the phone's player opens ([PlaybackChain.buildPlaybackChain]:
 * login, DRM gate, home, purchase, network, profile; the parental check is left to the player,
 * which asks for the PIN itself), and is emitted once they all pass; the first failing check
 * fails the start.
 */
class StreamSessionFunction(private val activity: Activity, private val kind: Int) : Function<ContentData, SingleSource<ContentData>> {

    override fun apply(content: ContentData): SingleSource<ContentData> {
        if (kind != 9) {
            throw IllegalStateException("StreamSessionFunction kind $kind has no step")
        }
        return PlaybackChain().buildPlaybackChain(activity, ContentProgress(content), true, false)
            .toSingleDefault(content)
    }
}
