package callbacks

import android.net.Uri
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment
import postroll.PostrollModel
import rx.functions.Action1

/**
 * Results that reach the phone player around the end of playback. Kind 2: the resume URI mapped
 * for [extra] (the program content) restarts playback there. Kind 3: the finished live recording
 * was refreshed, so playback exits. Kind 4: the fetched post-roll is kept for the end of
 * playback, unless the player has moved on from [extra] (the playback it was fetched for).
 */
class PostRollAction(private val kind: Int, private val fragment: MobilePlaybackFragment, private val extra: Any?) :
    Action1<Any?> {
    override fun call(value: Any?) {
        when (kind) {
            2 -> {
                fragment.currentContent = extra as ContentData?
                fragment.startPlayback(value as Uri, fragment.playbackConfig)
            }
            3 -> fragment.exitPlayback()
            4 -> if (fragment.playbackData === extra) {
                fragment.postRollModel = value as PostrollModel?
            }
            else -> throw IllegalArgumentException("Unknown post-roll kind $kind")
        }
    }
}
