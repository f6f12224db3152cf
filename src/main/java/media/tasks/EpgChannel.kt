package media.tasks

import com.symerex.client.mediaengine.VideoView

/**
 * A guide channel as its inline preview plays it: the [videoView] the channel's preview draws in,
 * while one is attached (DispatchRunnable kind 0 shows the subtitles over it).
 */
class EpgChannel {
    var videoView: VideoView? = null
}
