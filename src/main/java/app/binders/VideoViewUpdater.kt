package app.binders

import com.symerex.client.mediaengine.VideoView

/**
 * Lays the video view out again on the UI thread, so that a view shown over it (the subtitle view
 * of media.tasks.DispatchRunnable kind 0) takes its place in the layout.
 */
class VideoViewUpdater(private val videoView: VideoView) : Runnable {

    override fun run() {
        videoView.requestLayout()
        videoView.invalidate()
    }
}
