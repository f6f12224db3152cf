package com.symerex.client.connect.mobile.playback

import com.symerex.client.connect.core.datasources.ContentData
import playbackdata.PlaybackData
import postroll.PostrollActions

/**
 * The phone post-roll's choices. Playing the current episode again restarts the stream that just
 * ended when it is [playbackData]'s content; any other episode is started through PlaybackFlow.
 */
class PostRollCallback(private val fragment: MobilePlaybackFragment, private val playbackData: PlaybackData?) :
    PostrollActions {

    override fun onPlayCurrent(episode: ContentData) {
        if (playbackData?.content?.id == episode.id && fragment.mediaUri != null) {
            fragment.startPlayback(fragment.mediaUri, fragment.playbackConfig)
        } else {
            play(episode)
        }
    }

    override fun onPlayNext(episode: ContentData) = play(episode)

    private fun play(episode: ContentData) {
        PlaybackFlow.playContent(fragment.activity, episode, null, false)
    }
}
