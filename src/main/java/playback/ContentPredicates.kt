package playback

import com.symerex.client.connect.core.datasources.ContentData

/** Rules on what content can be played how. */
object ContentPredicates {

    /**
     * Whether the content can be played from its beginning: a video, a recording, or a program
     * that can be started over or watched back from the catch-up window.
     */
    @JvmStatic
    fun isReplayable(content: ContentData): Boolean =
        content.isVod() || content.isRecording() || (content.isProgram() && (content.isStartOverEnabled() || content.isCatchupCapable()))
}
