package sessions

import android.net.Uri
import app.player2.ContentProgress
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.media.MediaPlaybackHelper
import rx.functions.Func1

/**
 * Maps the content loaded again when the phone player comes back (onStart) to the URI that resumes
 * it. [offset] is where playback stood, in seconds. When the session was playing live on the
 * content's own service ([serviceNumber]) with a known live position ([liveTime]), there is no
 * point to resume at: the content rejoins its stream (no resume point). Otherwise it resumes at
 * [offset]. The content as loaded wins over [content], which stands in when nothing was loaded.
 */
class ResumePositionMapper(
    private val content: ContentData,
    private val offset: Int,
    private val liveTime: Long,
    private val serviceNumber: Long,
) : Func1<ContentData?, Uri> {

    override fun call(loaded: ContentData?): Uri {
        val target = loaded ?: content
        val progress = ContentProgress(target)
        val live = liveTime >= 0 && serviceNumber >= 0 && target.channel?.channelNumber == serviceNumber
        progress.resumePosition = if (live) -1L else offset.toLong()
        return MediaPlaybackHelper.getPlaybackUri(progress)
    }
}
