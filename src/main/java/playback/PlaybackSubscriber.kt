package playback

import android.app.Activity
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.mobile.playback.PlaybackFlow
import io.reactivex.rxjava3.functions.Action

/**
 * Runs when the login check of [PlaybackFlow.resolvePlayback] completes: the content is then
 * played through [PlaybackFlow.playContent] with the same screen, callback and close flag.
 */
class PlaybackSubscriber(
    private val activity: Activity,
    private val content: ContentData,
    private val callback: PlaybackFlow.PlaybackCallback?,
    private val closeDetailsOnEnd: Boolean
) : Action {

    override fun run() {
        PlaybackFlow.playContent(activity, content, callback, closeDetailsOnEnd)
    }
}
