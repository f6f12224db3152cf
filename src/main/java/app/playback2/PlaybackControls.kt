/*
 * Declares the player operations a playback screen exposes: querying whether playback is running
 * or seekable, loading, stopping and seeking content, reading and setting seek bar range and
 * progress, and showing or hiding the live, next-episode, play, restart and seek-thumb controls.
 */
package app.playback2

import com.symerex.client.connect.core.datasources.ContentData

interface PlaybackControls {

    fun isPlaying(): Boolean
    fun isSeekable(): Boolean
    fun stopPlayback()
    fun loadContent(data: ContentData?, startPlayback: Boolean)
    fun seekTo(position: Long)
    fun setSeekBarRange(value: Int)
    fun getSeekBarProgress(): Long
    fun getSeekBarStartRange(): Int

    fun setPlaybackMode(action: Int)
    fun setLivePlaybackBtnVisibility(action: Boolean)
    fun setNextEpisodeBtnVisibility(action: Boolean)
    fun setPlayBtnState(action: Boolean)
    fun setPlayBtnVisibility(action: Boolean)
    fun setRestartBtnVisibility(action: Boolean)
    fun setSeekThumbVisibility(action: Boolean)
    fun setSeekRange(start: Long, end: Long)
}
