package com.symerex.client.connect.mobile.playback

import com.symerex.client.connect.core.log.AppLogger
import rx.functions.Action1

/**
 * What follows for the playback fragment. Kind 0: the resume position could not be mapped, so
 * playback starts again from the stored URI. Kind 1: the finished recording could not be
 * refreshed, so playback exits. Kind 2: buffering went on for the whole timeout, so the video is
 * closed. Kinds 0 and 1 stand where an error is handled (T is Throwable), kind 2 where the timer's
 * tick arrives.
 */
class FragmentCallback<T>(private val fragment: MobilePlaybackFragment, private val kind: Int) : Action1<T> {
    override fun call(value: T) {
        when (kind) {
            0 -> {
                AppLogger.getInstance().error("MobilePlaybackFragment", "Resume failed: {}", value)
                fragment.startPlayback(fragment.mediaUri, fragment.playbackConfig)
            }
            1 -> {
                AppLogger.getInstance().error("MobilePlaybackFragment", "Recording refresh failed: {}", value)
                fragment.exitPlayback()
            }
            else -> {
                AppLogger.getInstance().error("MobilePlaybackFragment", "Buffering timed out")
                fragment.closeVideo()
            }
        }
    }
}
