/*
 * Turns rapid channel selections into one playback start: each Channel pushed onto channelSubject
 * waits 200 ms on the main thread, and only a channel with no newer one inside that window is
 * mapped to content data and played through PlayChannelAction.
 */
package com.symerex.client.connect.tv.playback

import android.util.TimingLogger
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.epg.Channel
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.tv.ResumeCallback as UiActionHandler
import com.symerex.client.connect.tv.menu.UiFragmentInterface
import player.PlayRequest
import rx.subjects.PublishSubject
import java.util.concurrent.TimeUnit

/**
 * Accepts Channel changes, debounces them,
 * then plays the channel if the user stops scrolling long enough
 */

class DebouncingChannelPlayer(
    val uiActionHandler: UiActionHandler,
    val uiFragmentInterface: UiFragmentInterface) {
  val channelSubject: PublishSubject<Channel> = PublishSubject.create()

  init {
    channelSubject
        .debounce(200L, TimeUnit.MILLISECONDS, rx.android.schedulers.AndroidSchedulers.mainThread())
        .doOnNext {
          AppLogger.getInstance().info(TAG, "channel " + it + " passed debounce")
          AppLogger.getInstance().debug(TAG, "channel change: play channel ref id {} media id {} ({} - {})", it.referenceId, it.mediaId, it.startTime, it.endTime)
          // The timing logger travels with the request as its trace, so its splits start at the
          // debounce output.
          val logger = TimingLogger("PlaybackStartTime", "channel change")
          logger.addSplit("determined channel to play")
          val contentData = ContentDataMapper.create(it)
          PlayChannelAction(uiFragmentInterface, uiActionHandler).execute(PlayRequest(contentData).apply {
            trace = logger
            disableAdLookup = false
          })
        }
        .subscribe()
  }

  companion object {
    private const val TAG = "ChannelChangeHelper"
  }
}
