/*
 * Builds and returns results for an RxJava pipeline step, choosing the work by taskId. For taskId
 * 0 it filters the loader's channels by the allowed regions and gives every channel a row of "no
 * programming" placeholder slots covering the timeline. It then overlays cached programs for a
 * window of channels around the last watched one, stores the rows on the loader and returns them.
 * For taskId 1 it logs the fetch error, and for any other id it returns the synced channels, or a
 * snapshot of the manager's current list when those are empty.
 */
package com.symerex.client.connect.core.epg

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.R
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.util.StringUtils
import app.di2.AppComponent
import io.reactivex.rxjava3.functions.Function
import java.util.ArrayList
import java.util.Collections
import java.util.LinkedList
import kotlin.math.max
import kotlin.math.min

class ChannelListFetchTask(val source: Any, val taskId: Int) : Function<Any, Any> {

  // taskId 0 builds the EPG rows, 1 logs a fetch error, any other returns the synced channel list
  override fun apply(res: Any): Any {
    when (taskId) {
      0 -> {
        val fetchedChannels = res as List<*>
        val manager = source as FilteredEpgLoader
        manager.log.debug("EPG", "Requested all channels from Loader, building EPG Channels with TBA data...")
        val channelInfos = arrayListOf<Channel>()
        val allowedDmas = manager.dmaManager.getRegionsForMode()
        for (channel in fetchedChannels) {
          channel as Channel
          if (allowedDmas.contains(channel.region)) {
            channelInfos.add(channel)
          }
        }
        val playingChannelNumbers =
          if (StringUtils.isEmpty(channelInfos)) {
          listOf<String>()
        }
        else {
          // With no last watched channel id, the window is centred on index 0.
          val ninetyMinsAgo = 0
          val playingChannelNumber = ClientUtils.getLastWatchedChannelId()
          val playingChannelNumberIndex =
            if (StringUtils.isTextEmpty(playingChannelNumber)) {
            ninetyMinsAgo
          }
          else {
            // An id not found in the filtered list gives -1, which is raised to 0.
            channelInfos.indexOfFirst { channel -> channel.id == playingChannelNumber }
              .coerceAtLeast(0)
          }
          // The window covers up to 7 channels before and 7 after the centre. For example, index 3
          // gives the range 0 to 11, clamped to the list size.
          val pastProgramIndexStart = max(0, playingChannelNumberIndex - 7)
          val pastProgramIndexEnd =
            min(channelInfos.size, playingChannelNumberIndex + 8)
          channelInfos.subList(pastProgramIndexStart,
            pastProgramIndexEnd).mapNotNull { it.id }
        }
        val timeline = manager.timeline
        val timeStartSec = timeline.currentTimeSec
        // The placeholder slots and the cache query both start at the timeline's start, not at the
        // current time.
        val endTimeRange = timeline.startTimeSec
        val periodSec = timeline.periodSec

        val channelInfoList = LinkedList<ChannelInfo>()
        val tbaPrograms = LinkedList<EpgSeriesEntry>()
        //Map each of the programs to a channel info instance

        //Fetch no available programming default names:
        val tbaProgramTitle = AppManager.dependencies.getLocalizedStrings()
          .getString(R.string.no_programming_available)

        var startTime = 0L
        // Each slot lasts slotDurationSec and the last one is cut to fit. With periodSec 4000 and
        // 1800-second slots this gives slots at +0, +1800 and +3600, the last lasting 400 seconds.
        while (startTime < periodSec) {
          tbaPrograms.add(
            EpgSeriesEntry(
              endTimeRange + startTime,
              tbaProgramTitle,
              min(timeline.slotDurationSec.toLong(),
                periodSec - startTime),
              ""
            )
          )
          startTime += timeline.slotDurationSec
        }

        // Each channel starts with its own copy of the TBA programs
        for (channel in channelInfos) {
          channelInfoList.add(
            ChannelInfo(
              channel,
              LinkedList(tbaPrograms)
            )
          )
        }

        if (StringUtils.hasItems(playingChannelNumbers)) {
          //Load cached epg data and apply it over the TBA data
          val epgPeriodData = (AppManager.dependencyProvider
            .component as AppComponent)
            .epgRepository
            .database
          val epgPeriodEnd = endTimeRange + timeline.durationSec

          // A null result from the cache skips the overlay. computeDiffs edits the rows in
          // channelInfoList in place, and its returned diff map is not used here.
          epgPeriodData.getProgramsByChannelIdsAndTimeRange(
            playingChannelNumbers,
            endTimeRange, epgPeriodEnd
          )?.run {
            EpgUtils.computeDiffs(channelInfoList,
              EpgUtils.groupProgramsByChannel(playingChannelNumbers, this))
          }
        }

        // The loader keeps the same list that this step emits downstream.
        manager.programBuffer = channelInfoList
        return channelInfoList
      }
      1 -> {
        // This branch then falls through and returns an empty list.
        val error = res as Throwable
        AppLogger.getInstance().warn("I", "error during fetch ChannelList for region : {} : {}",
          source as String, error)
      }
      else -> {
        val manager = source as EpgChannelManager
        var channels = res as List<*>
        // The manager's lock is held while its channelList is read, so the copy is taken from a
        // consistent list.
        synchronized(manager.lock) {
          if (StringUtils.isNotEmpty(channels)) {
            AppLogger.getInstance()
              .info("I", "get channels from mGetAllSyncedChannelsPublisher has valid items size={}",
                channels.size)
          }
          else {
            AppLogger.getInstance()
              .info("I",
                "get channels from mGetAllSyncedChannelsPublisher but empty channel, using existing mChannelList")
            // The copy is wrapped as unmodifiable, so later changes to the manager's list do not
            // reach the returned value.
            channels = Collections.unmodifiableList(ArrayList(manager.channelList))
          }
        }
        return channels
      }
    }

    // Only taskId 1 reaches this line.
    return ArrayList<Any>()
  }
}
